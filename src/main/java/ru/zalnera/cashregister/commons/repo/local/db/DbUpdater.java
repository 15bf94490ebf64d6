/*
 * Brings a local database schema from an older numbered version up to a target version, through
 * one fixed step for each pair of versions. The static update creates an instance that holds the
 * ORMLite connection source and the target number. The private update then walks the chain
 * recursively: it runs the step that leaves the current number and calls itself with the next
 * number. It stops when the number equals the target or matches no case. Each step either issues
 * raw ALTER TABLE or INSERT statements through a DAO, or creates and drops tables from entity
 * classes with TableUtils, and a failing step logs and rethrows its SQLException, which ends the
 * walk with the earlier steps already executed.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.flywaydb.core.Flyway;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.Category;
import ru.zalnera.cashregister.commons.repo.local.db.model.CompanyTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountCalculationDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountDivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountItemEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountRegionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountSetItemDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DiscountTimeDetailEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DivisionTaxMode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLine;
import ru.zalnera.cashregister.commons.repo.local.db.model.FiasEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;

/**
 * Класс для апгрейда бд с указанной версии до нужной
 *
 * @deprecated надо переходить на Flyway {@link FlywayDbUpdater}.
 */
@Deprecated
public class DbUpdater {

    private final Logger LOG = LoggerFactory.getLogger(DbUpdater.class);
    /**
     * Schema version numbers matched by the switch in update. 17 is the lowest starting point it
     * handles and 36 the highest it can reach, so a start below 17, or at 36 or above, matches no
     * case and leaves the schema as it is.
     */
    private static final int DB_17 = 17;
    private static final int DB_18 = 18;
    private static final int DB_19 = 19;
    private static final int DB_20 = 20;
    private static final int DB_21 = 21;
    private static final int DB_22 = 22;
    private static final int DB_23 = 23;
    private static final int DB_24 = 24;
    private static final int DB_25 = 25;
    private static final int DB_26 = 26;
    private static final int DB_27 = 27;
    private static final int DB_28 = 28;
    private static final int DB_29 = 29;
    private static final int DB_30 = 30;
    private static final int DB_31 = 31;
    private static final int DB_32 = 32;
    private static final int DB_33 = 33;
    private static final int DB_34 = 34;
    private static final int DB_35 = 35;
    private static final int DB_36 = 36;

    /**
     * Used by every step both to build DAOs and to create or drop tables; it belongs to the caller
     * and is never closed here.
     */
    private final ConnectionSource connectionSource;
    /**
     * Target version, fixed for one run; the recursion ends as soon as the current number equals
     * it.
     */
    private final int newVersion;

    private DbUpdater(@NotNull ConnectionSource connectionSource, int newVersion) {
        this.connectionSource = connectionSource;
        this.newVersion = newVersion;
    }

    /**
     * Entry point for callers. Example: oldVersion 33 and newVersion 35 runs 33 to 34 and then 34
     * to 35, and the following call with 35 sees equal versions and returns. A target above 36
     * still stops after the 35 to 36 step, because 36 has no case.
     */
    public static void update(@NotNull ConnectionSource connectionSource,
                              int oldVersion,
                              int newVersion) throws SQLException {
        new DbUpdater(connectionSource, newVersion).update(oldVersion);
    }

    private void updateWithFlyway() {
        Flyway flyway = new Flyway();
        flyway.migrate();
    }

    /**
     * @deprecated - обновление бд перешло на Flyway {@link FlywayDbUpdater}
     */
    @Deprecated
    private void update(int oldVersion) throws SQLException {
        LOG.debug("Start migration from old version: " + oldVersion);
        // Stop condition of the recursion; it also makes a call with equal versions do nothing, so
        // no step runs when the schema is already at the target.
        if (oldVersion == newVersion) {
            return;
        }
        // Each case runs exactly one step and recurses with the following number, so steps run in
        // ascending order. A step returns true whenever it does not throw, so the recursion goes
        // on; an exception passes out through every nested call to the caller of the static
        // update.
        switch (oldVersion) {
            case DB_17:
                if (migrateFrom17to18()) {
                    update(DB_18);
                }
                break;
            case DB_18:
                if (migrateFrom18to19()) {
                    update(DB_19);
                }
                break;
            case DB_19:
                if (migrateFrom19to20()) {
                    update(DB_20);
                }
                break;
            case DB_20:
                if (migrateFrom20to21()) {
                    update(DB_21);
                }
                break;
            case DB_21:
                if (migrateFrom21to22()) {
                    update(DB_22);
                }
                break;
            case DB_22:
                if (migrateFrom22to23()) {
                    update(DB_23);
                }
                break;
            case DB_23:
                if (migrateFrom23to24()) {
                    update(DB_24);
                }
                break;
            case DB_24:
                if (migrateFrom24to25()) {
                    update(DB_25);
                }
                break;
            case DB_25:
                if (migrateFrom25to26()) {
                    update(DB_26);
                }
                break;
            case DB_26:
                if (migrateFrom26to27()) {
                    update(DB_27);
                }
                break;
            case DB_27:
                if (migrateFrom27to28()) {
                    update(DB_28);
                }
                break;
            case DB_28:
                if (migrateFrom28to29()) {
                    update(DB_29);
                }
                break;
            case DB_29:
                if (migrateFrom29to30()) {
                    update(DB_30);
                }
                break;
            // No step changes the schema from 30 to 31, so both go on with 31 to 32.
            case DB_30:
            case DB_31:
                if (migrateFrom31to32()) {
                    update(DB_32);
                }
                break;
            case DB_32:
                if (migrateFrom32to33()) {
                    update(DB_33);
                }
                break;
            case DB_33:
                if (migrateFrom33to34()) {
                    update(DB_34);
                }
                break;
            case DB_34:
                if (migrateFrom34to35()) {
                    // The chain goes on from 35, and stops there if newVersion is 35.
                    update(DB_35);
                }
                break;
            case DB_35:
                if (migrateFrom35to36()) {
                    update(DB_36);
                }
                break;
        }
    }

    /**
     * Переход с 17 на 18 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom17to18() throws SQLException {
        LOG.debug("Start migration from 17 to 18");
        try {
            Dao<Document, String> dao =
                    DaoManager.createDao(connectionSource, Document.class);
            // USER_ID has no default, so rows already in Document get NULL in it; the DAO is
            // created only to run the raw statement on the connection source.
            dao.executeRaw("ALTER TABLE 'Document' ADD COLUMN USER_ID INTEGER;");
        } catch (SQLException e) {
            // The error line does not include the exception; it is rethrown unchanged so the
            // caller sees the cause and the chain stops at 17.
            LOG.error("Error during migration from 17 to 18 ");
            throw e;
        }
        LOG.debug("End migration from 17 to 18");
        return true;
    }

    /**
     * Переход с 18 на 19 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom18to19() throws SQLException {
        LOG.debug("Start migration from 18 to 19");
        try {
            // The third argument tells ORMLite to ignore errors from the drop, so a missing table
            // does not stop the step. Any rows the table held are lost, and createTable then
            // rebuilds it from the annotations on SkuAttributeValue.
            TableUtils.dropTable(connectionSource, SkuAttributeValue.class, true);
            TableUtils.createTable(connectionSource, SkuAttributeValue.class);
        } catch (SQLException e) {
            LOG.error("Error during migration from 18 to 19 ");
            throw e;
        }
        LOG.debug("End migration from 18 to 19");
        return true;
    }

    /**
     * Переход с 19 на 20 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom19to20() throws SQLException {
        LOG.debug("Start migration from 19 to 20");
        try {
            Dao<DocumentLine, String> dao =
                    DaoManager.createDao(connectionSource, DocumentLine.class);
            // ALCO_BARCODE is added as a VARCHAR without a default, so existing document lines get
            // NULL.
            dao.executeRaw("ALTER TABLE 'DocumentLine' ADD COLUMN ALCO_BARCODE VARCHAR;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 19 to 20 ");
            throw e;
        }
        LOG.debug("End migration from 19 to 20");
        return true;
    }


    /**
     * Переход с 20 на 21 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom20to21() throws SQLException {
        LOG.debug("Start migration from 20 to 21");
        try {
            Dao<SkuAttributeValue, String> dao =
                    DaoManager.createDao(connectionSource, SkuAttributeValue.class);
            // The raw SQL names the table SKUAttributeValue while the DAO is typed on
            // SkuAttributeValue; the DAO only supplies the connection for executeRaw.
            dao.executeRaw("ALTER TABLE 'SKUAttributeValue' ADD COLUMN ATTRIBUTE_VALUE VARCHAR;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 20 to 21 ");
            throw e;
        }
        LOG.debug("End migration from 20 to 21");
        return true;
    }

    /**
     * Переход с 21 на 22 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom21to22() throws SQLException {
        LOG.debug("Start migration from 21 to 22");
        try {
            Dao<SkuAttributeValue, String> dao =
                    DaoManager.createDao(connectionSource, SkuAttributeValue.class);
            // The statement alters the Attribute table even though the DAO is built for
            // SkuAttributeValue: executeRaw runs whatever SQL it is given on the DAO's connection,
            // whatever the entity type.
            dao.executeRaw("ALTER TABLE 'Attribute' ADD COLUMN DATA_TYPE VARCHAR;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 21 to 22 ");
            throw e;
        }
        LOG.debug("End migration from 21 to 22");
        return true;
    }

    /**
     * Переход с 22 на 23 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom22to23() throws SQLException {
        LOG.debug("Start migration from 22 to 23");
        try {
            Dao<Item, String> dao =
                    DaoManager.createDao(connectionSource, Item.class);
            // A NOT NULL column added to a table that has rows needs a default to fill them; every
            // existing Item gets the text 'false', since the column is VARCHAR.
            dao.executeRaw("ALTER TABLE 'Item' ADD COLUMN 'IS_ATTRIBUTES_INCONSISTENT' VARCHAR NOT NULL DEFAULT 'false';");
        } catch (SQLException e) {
            LOG.error("Error during migration from 22 to 23 ");
            throw e;
        }
        LOG.debug("End migration from 22 to 23");
        return true;
    }


    /**
     * Переход с 23 на 24 версию базы данных
     *
     * @throws SQLException
     */
    private boolean migrateFrom23to24() throws SQLException {
        LOG.debug("Start migration from 23 to 24");
        try {
            Dao<Category, String> dao =
                    DaoManager.createDao(connectionSource, Category.class);
            // Existing categories get IS_VISIBLE 1 from the default.
            dao.executeRaw("ALTER TABLE 'Category' ADD COLUMN IS_VISIBLE INTEGER DEFAULT 1;");
            // Adds a DocumentType row with id 7 and name CORRECTIONS through bound parameters,
            // both passed as strings; it runs only after the ALTER above has succeeded.
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "7", "CORRECTIONS");

        } catch (SQLException e) {
            LOG.error("Error during migration from 23 to 24 ");
            throw e;
        }
        LOG.debug("End migration from 23 to 24");
        return true;
    }

    /**
     * Переход с 24 на 25 версию базы данных
     */
    private boolean migrateFrom24to25() throws SQLException {
        LOG.debug("Start migration from 24 to 25");
        try {
            Dao<User, String> dao = DaoManager.createDao(connectionSource, User.class);
            // INN starts as NULL for every existing user.
            dao.executeRaw("ALTER TABLE 'User' ADD COLUMN INN VARCHAR DEFAULT NULL");
        } catch (SQLException e) {
            LOG.error("Error during migration from 24 to 25");
            throw e;
        }
        LOG.debug("End migration from 24 to 25");
        return true;
    }

    /**
     * Переход с 25 на 26 версию базы данных
     */
    private boolean migrateFrom25to26() throws SQLException {
        LOG.debug("Start migration from 25 to 26");
        try {
            Dao<Item, String> dao = DaoManager.createDao(connectionSource, Item.class);
            // ITEM_TYPE starts as NULL for every existing item.
            dao.executeRaw("ALTER TABLE 'Item' ADD COLUMN ITEM_TYPE VARCHAR DEFAULT NULL;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 25 to 26");
            throw e;
        }
        LOG.debug("End migration from 25 to 26");
        return true;
    }

    /**
     * Переход с 26 на 27 версию базы данных
     */
    private boolean migrateFrom26to27() throws SQLException {
        LOG.debug("Start migration from 26 to 27");
        try {
            // createTable issues a plain CREATE TABLE, so the step throws if one of these tables
            // already exists. The six tables are created one by one in this order, and a failure
            // stops at the table that failed.
            TableUtils.createTable(connectionSource, DiscountCalculationDetailEntity.class);
            TableUtils.createTable(connectionSource, DiscountSetItemDetailEntity.class);
            TableUtils.createTable(connectionSource, DiscountTimeDetailEntity.class);
            TableUtils.createTable(connectionSource, DiscountEntity.class);
            TableUtils.createTable(connectionSource, DiscountRegionEntity.class);
            TableUtils.createTable(connectionSource, DiscountItemEntity.class);
        } catch (SQLException e) {
            LOG.error("Error during migration from 26 to 27");
            throw e;
        }
        LOG.debug("End migration from 26 to 27");
        return true;
    }

    /**
     * Переход с 27 на 28 версию базы данных
     */
    private boolean migrateFrom27to28() throws SQLException {
        // Makes no schema change; it lets a database at 27 pass on to 28 so the chain goes on.
        LOG.debug("Start migration from 27 to 28");
        LOG.debug("End migration from 27 to 28");
        return true;
    }

    /**
     * Переход с 28 на 29 версию базы данных
     */
    private boolean migrateFrom28to29() throws SQLException {
        LOG.debug("Start migration from 28 to 29");
        try {
            Dao<PaymentType, String> dao = DaoManager.createDao(connectionSource, PaymentType.class);
            // Existing payment types get CURRENCY_ISO_CODE 0 from the default.
            dao.executeRaw("ALTER TABLE 'PaymentType' ADD COLUMN CURRENCY_ISO_CODE INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 28 to 29");
            throw e;
        }
        LOG.debug("End migration from 28 to 29");
        return true;
    }

    /**
     * Переход с 29 на 30 версию базы данных
     */
    private boolean migrateFrom29to30() throws SQLException {
        LOG.debug("Start migration from 29 to 30");
        try {
            // Creates three tables in order; as in the 26 to 27 step, a table that already exists
            // makes CREATE TABLE fail and stops the step.
            TableUtils.createTable(connectionSource, DivisionEntity.class);
            TableUtils.createTable(connectionSource, DiscountDivisionEntity.class);
            TableUtils.createTable(connectionSource, FiasEntity.class);
        } catch (SQLException e) {
            LOG.error("Error during migration from 29 to 30");
            throw e;
        }

        LOG.debug("End migration from 29 to 30");
        return true;
    }

    /**
     * Переход с 31 на 32 версию базы данных
     */
    private boolean migrateFrom31to32() throws SQLException {
        LOG.debug("Start migration from 31 to 32");
        try {
            Dao<Document, String> dao = DaoManager.createDao(connectionSource, Document.class);
            // CARD_PAYMENT_ID starts as NULL for existing documents.
            dao.executeRaw("ALTER TABLE 'Document' ADD COLUMN CARD_PAYMENT_ID VARCHAR DEFAULT NULL;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 31 to 32");
            throw e;
        }
        LOG.debug("End migration from 31 to 32");
        return true;
    }

    /**
     * Переход с 32 на 33 версию базы данных
     */
    private boolean migrateFrom32to33() throws SQLException {
        LOG.debug("Start migration from 32 to 33");
        try {
            Dao<Item, String> dao = DaoManager.createDao(connectionSource, Item.class);
            // String.format only places the column name TAX_MODE into the text; existing items get
            // NULL.
            dao.executeRaw(String.format("ALTER TABLE 'Item' ADD COLUMN %s VARCHAR DEFAULT NULL;", "TAX_MODE"));
            // Here the DEFAULT is the text that %s produces from
            // Item.TaxModeSource.FROM_CASHREGISTER, which is its toString, placed directly into
            // the SQL text; existing items take that value as TAX_MODE_SOURCE.
            dao.executeRaw(String.format("ALTER TABLE 'Item' ADD COLUMN %s VARCHAR DEFAULT %s;",
                    "TAX_MODE_SOURCE", Item.TaxModeSource.FROM_CASHREGISTER));
        } catch (SQLException e) {
            LOG.error("Error during migration from 32 to 33");
            throw e;
        }
        LOG.debug("End migration from 32 to 33");
        return true;
    }

    /**
     * Переход с 33 на 34 версию базы данных
     */
    private boolean migrateFrom33to34() throws SQLException {
        LOG.debug("Start migration from 33 to 34");
        try {
            // Creates the two tax-mode tables, empty, from their entity classes; a table that
            // already exists makes the step throw.
            TableUtils.createTable(connectionSource, CompanyTaxMode.class);
            TableUtils.createTable(connectionSource, DivisionTaxMode.class);
        } catch (SQLException e) {
            LOG.error("Error during migration from 33 to 34");
            throw e;
        }
        LOG.debug("End migration from 33 to 34");
        return true;
    }

    /**
     * Переход с 34 на 35 версию базы данных
     */
    private boolean migrateFrom34to35() throws SQLException {
        LOG.debug("Start migration from 34 to 35");
        try {
            Dao<Category, String> dao = DaoManager.createDao(connectionSource, Category.class);
            // Each new column is added by its own statement; both PRODUCT_GROUP and
            // SCAN_DATA_MATRIX_TYPE start as NULL for existing categories.
            dao.executeRaw("ALTER TABLE 'Category' ADD COLUMN PRODUCT_GROUP VARCHAR DEFAULT NULL;");
            dao.executeRaw("ALTER TABLE 'Category' ADD COLUMN SCAN_DATA_MATRIX_TYPE VARCHAR DEFAULT NULL;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 34 to 35");
            throw e;
        }
        LOG.debug("End migration from 34 to 35");
        return true;
    }

    /**
     * Переход с 35 на 36 версию базы данных
     */
    private boolean migrateFrom35to36() throws SQLException {
        LOG.debug("Start migration from 35 to 36");
        try {
            Dao<DocumentLine, String> dao = DaoManager.createDao(connectionSource, DocumentLine.class);
            // This step alters two tables: document lines get ITEM_TYPE and SETTLEMENTS_TYPE, both
            // NULL for existing rows, and then payment types get a new column.
            dao.executeRaw("ALTER TABLE 'DocumentLine' ADD COLUMN ITEM_TYPE VARCHAR DEFAULT NULL;");
            dao.executeRaw("ALTER TABLE 'DocumentLine' ADD COLUMN SETTLEMENTS_TYPE VARCHAR DEFAULT NULL;");

            Dao<PaymentType, String> daoPaymentType = DaoManager.createDao(connectionSource, PaymentType.class);
            // IS_DISPLAYED defaults to 0, so existing payment types start with 0 rather than NULL.
            daoPaymentType.executeRaw("ALTER TABLE 'PaymentType' ADD COLUMN IS_DISPLAYED INTEGER DEFAULT 0;");
        } catch (SQLException e) {
            LOG.error("Error during migration from 35 to 36");
            throw e;
        }
        LOG.debug("End migration from 35 to 36");
        return true;
    }

}
