/*
 * Rebuilds the local database schema from scratch. Every table in REMOVABLE_TABLES is dropped and
 * SQLite auto-vacuum is switched to FULL. Tables are then created if missing, CONSTANT_TABLES
 * first and REMOVABLE_TABLES after. Finally the DocumentType table is seeded with seven fixed
 * rows. Removable tables lose their data on each run, while constant tables keep theirs because
 * they are never dropped. The static create is the only entry point; it builds a throwaway
 * instance that holds the connection source for the private steps. Each step logs and rethrows
 * SQLException, except the auto-vacuum step, which only logs.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.model.AlcoholSaleCalendarItem;
import ru.zalnera.cashregister.commons.repo.local.db.model.Attribute;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributePossibleValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.AttributesMapper;
import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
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
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentLineTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.local.db.model.FiasEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.HardwareTax;
import ru.zalnera.cashregister.commons.repo.local.db.model.Item;
import ru.zalnera.cashregister.commons.repo.local.db.model.ItemAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.LastSync;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentQR;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentType;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentTypeTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.Pos;
import ru.zalnera.cashregister.commons.repo.local.db.model.Price;
import ru.zalnera.cashregister.commons.repo.local.db.model.Shift;
import ru.zalnera.cashregister.commons.repo.local.db.model.Sku;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuAttributeValue;
import ru.zalnera.cashregister.commons.repo.local.db.model.SkuBarCodeConnection;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.SurveyMessageEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.Tax;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxGroup;
import ru.zalnera.cashregister.commons.repo.local.db.model.TaxTotal;
import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;
import ru.zalnera.cashregister.commons.repo.local.db.model.User;

public class DbCreator {
    private final Logger LOG = LoggerFactory.getLogger(DbCreator.class);

    /**
     * Entity tables wiped on every create: dropped, then recreated empty. A class keeps its rows
     * across a rebuild only if it is listed in CONSTANT_TABLES instead of here.
     */
    private static final Class[] REMOVABLE_TABLES = {
            AlcoholSaleCalendarItem.class,
            Attribute.class,
            AttributePossibleValue.class,
            AttributesMapper.class,
            BarCode.class,
            Category.class,
            Document.class,
            DocumentLine.class,
            DocumentLineTax.class,
            DocumentType.class,
            HardwareTax.class,
            Item.class,
            ItemAttributeValue.class,
            LastSync.class,
            PaymentType.class,
            PaymentTypeTotal.class,
            PaymentQR.class,
            Price.class,
            Shift.class,
            Sku.class,
            SkuAttributeValue.class,
            SkuBarCodeConnection.class,
            Tax.class,
            TaxGroup.class,
            TaxTotal.class,
            Uom.class,
            DiscountSetItemDetailEntity.class,
            DiscountCalculationDetailEntity.class,
            DiscountEntity.class,
            DiscountTimeDetailEntity.class,
            DiscountRegionEntity.class,
            DiscountItemEntity.class,
            DivisionEntity.class,
            DiscountDivisionEntity.class,
            CompanyTaxMode.class,
            DivisionTaxMode.class,
            CashRegisterModelEntity.class,
            SurveyMessageEntity.class,
            SubscriptionsEntity.class
    };

    /**
     * Tables created only when absent and never dropped, so their rows survive a rebuild.
     */
    private static final Class[] CONSTANT_TABLES = {
            Domain.class,
            Pos.class,
            User.class,
            FiasEntity.class
    };

    private final ConnectionSource connectionSource;

    /**
     * Private so that instances exist only inside create(ConnectionSource).
     */
    private DbCreator(@NotNull ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    public static void create(@NotNull ConnectionSource connectionSource) throws SQLException {
        new DbCreator(connectionSource).create();
    }

    /**
     * The drop runs before creation so removable tables come back with the current entity
     * definitions. Seeding runs last because DocumentType, being removable, is empty only after
     * the drop and recreate.
     */
    private void create() throws SQLException {
        LOG.debug("Creating database");
        dropDb(this.connectionSource);
        createDb(this.connectionSource);
        createDocumentTypes(this.connectionSource);
    }

    private void dropDb(@NotNull ConnectionSource connectionSource) throws SQLException {
        LOG.debug("Start dropping DB");
        try {
            for (Class clz : REMOVABLE_TABLES) {
                // With ignoreErrors set to true, ORMLite swallows drop failures such as a missing
                // table, so a first run on an empty database still goes ahead.
                TableUtils.dropTable(connectionSource, clz, true);
            }
        } catch (SQLException e) {
            // Any other failure ends the loop with later tables not yet dropped and aborts the
            // whole rebuild.
            LOG.error("Failed to drop database");
            throw e;
        }
        LOG.debug("End dropping DB");
    }

    private void createDb(@NotNull ConnectionSource connectionSource) throws SQLException {
        LOG.debug("Start creating DB");
        try {
            // Add autovacuum ability
            enableAutoVacuum(connectionSource);

            // createTableIfNotExists leaves an existing constant table and its rows untouched.
            for (Class clz : CONSTANT_TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, clz);
            }

            // Every removable table was just dropped, so each of these is created fresh and empty.
            for (Class clz : REMOVABLE_TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, clz);
            }
        } catch (SQLException e) {
            LOG.error("Failed to create db");
            throw e;
        }
        LOG.debug("End creating DB");
    }

    /**
     * Sets SQLite's auto_vacuum to FULL, so freed pages are returned to the file system on commit.
     * SQLite applies this setting only while the database has no tables, or after a VACUUM, which
     * is why it runs before any table creation here.
     */
    private void enableAutoVacuum(ConnectionSource connectionSource) {
        LOG.debug("Start enable auto vacuum");
        try {
            connectionSource
                    .getReadWriteConnection("Item")
                    .compileStatement("PRAGMA auto_vacuum = FULL;", StatementBuilder.StatementType.EXECUTE, null, -1, false)
                    .runExecute();
        } catch (SQLException e) {
            // The failure is only logged, and schema creation continues without auto-vacuum.
            LOG.error("Failed to enable autovacuum", e);
        }
        LOG.debug("End enable auto vacuum");
    }

    /**
     * Inserts the seven document types with ids 1 to 7 through raw SQL, binding the values as
     * parameters. The ids are passed as strings, matching the DAO's String key type. An error on
     * any insert is logged and rethrown, which aborts the rebuild.
     */
    private void createDocumentTypes(@NotNull ConnectionSource connectionSource) throws SQLException {
        LOG.debug("Start creating document types");
        try {
            Dao<DocumentType, String> dao = DaoManager.createDao(connectionSource, DocumentType.class);
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "1", "CASHREGISTER_START_SHIFT");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "2", "RETAIL_RETURN");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "3", "RETAIL_SALE");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "4", "CASHBOX_REPLENISHMENT");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "5", "CASHBOX_ENCASHMENT");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "6", "CASHREGISTER_END_SHIFT");
            dao.executeRaw("INSERT INTO 'DocumentType' (DOC_TYPE_ID , DOC_TYPE_NAME) VALUES ( ? , ? )", "7", "CORRECTIONS");
        } catch (SQLException e) {
            LOG.error("Error during creating document types ");
            throw e;
        }
        LOG.debug("End creating document types");
    }
}
