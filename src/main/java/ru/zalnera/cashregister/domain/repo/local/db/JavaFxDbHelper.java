/*
 * Keeps one process-wide database context: config, ORMLite connection, document session, sync
 * coordinator and action-event DAO. Static methods guard it with the class lock and two flags.
 * Building a context reads the config, applies Flyway migrations and initialises every DAO on one
 * connection. A reset is expected to go in this order: suspendSyncForReset,
 * captureActivationResetFiles, a retired document session, closeForReset, file removal, init and
 * then resumeSyncAfterReset. Slow work such as construction or closing runs outside the lock while
 * transitioning marks the context unavailable.
 */
package ru.zalnera.cashregister.domain.repo.local.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.sql.SQLException;

import org.flywaydb.core.api.FlywayException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.Scheduler;
import ru.zalnera.cashregister.commons.repo.local.db.DbHelper;
import ru.zalnera.cashregister.commons.repo.local.db.FlywayDbUpdater;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ActionEventDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AlcoholSaleCalendarItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributePossibleValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.AttributesMapperDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.BarCodesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CategoriesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CompanyTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountCalculationDetailDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountDivisionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountItemDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountRegionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountSetItemDetailDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DiscountTimeDetailsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DivisionTaxModeDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLineTaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentLinesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentPersistenceSession;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.FiasDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.HardwareTaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.HonestSignUrlsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ItemsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypeTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PosDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PricesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SettingsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.ShiftsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuAttributeValuesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuBarcodeConnectionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SkuDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxGroupsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxTotalsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.TaxesDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomMappingDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UomsDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.UsersDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEventEntity;
import ru.zalnera.cashregister.commons.repo.remote.sync.SyncCoordinator;

public class JavaFxDbHelper implements DbHelper {

    /**
     * The current context, or null between closeForReset and init. It is only assigned under the
     * class lock.
     */
    private static JavaFxDbHelper active;
    /**
     * True while init or closeForReset works outside the lock. It blocks a second transition and
     * makes the database unavailable.
     */
    private static boolean transitioning;
    /**
     * Set at the start of a reset so callers see the database as unavailable while the old context
     * still exists. Only resumeSyncAfterReset clears it.
     */
    private static boolean syncSuspended;

    private final DbConfig dbConfig;
    private final ConnectionSource connectionSource;
    private final DocumentPersistenceSession session;
    private final SyncCoordinator syncCoordinator;
    private final ActionEventDao actionEvents;

    /**
     * The check and the flag are set under the lock, then construction runs unlocked. Init returns
     * at once if a context exists and throws if another transition runs. If the constructor fails,
     * active stays null and the finally block clears transitioning, so init can be retried.
     */
    public static void init() throws SQLException {
        synchronized (JavaFxDbHelper.class) {
            if (transitioning) throw new IllegalStateException("Database transition is already running");
            if (active != null) return;
            transitioning = true;
        }
        try {
            JavaFxDbHelper prepared = new JavaFxDbHelper();
            synchronized (JavaFxDbHelper.class) { active = prepared; }
        } finally {
            synchronized (JavaFxDbHelper.class) { transitioning = false; }
        }
    }

    /**
     * This shares the lock with the flags, so the availability check and the read of active see
     * the same context.
     */
    public static synchronized SyncCoordinator currentSyncCoordinator() {
        if (!isDatabaseAvailable()) throw new IllegalStateException("Database sync context is unavailable");
        return active.syncCoordinator;
    }

    /**
     * The database is available only with no transition, sync not suspended, a context present and
     * its document session ACTIVE.
     */
    public static synchronized boolean isDatabaseAvailable() {
        return !transitioning && !syncSuspended && active != null &&
                active.session.getState() == DocumentPersistenceSession.State.ACTIVE;
    }

    /**
     * The availability check, session acquire and DAO read happen together under the lock, so they
     * come from one context. The write runs outside the lock. When the database is unavailable, it
     * returns false without writing.
     */
    public static boolean recordActionEvent(ActionEventEntity event) throws SQLException {
        ActionEventDao dao;
        DocumentPersistenceSession.Operation operation;
        synchronized (JavaFxDbHelper.class) {
            if (!isDatabaseAvailable()) return false;
            operation = active.session.acquire();
            dao = active.actionEvents;
        }
        // The acquired operation is released once the event has been written
        try (DocumentPersistenceSession.Operation resource = operation) {
            dao.createOrUpdate(event);
            return true;
        }
    }

    /**
     * Only transitioning and active are checked here, so this works while sync is suspended. Path
     * validation errors from ActivationResetFiles propagate as IOException.
     */
    public static ActivationResetFiles captureActivationResetFiles() throws IOException {
        DbConfig config;
        synchronized (JavaFxDbHelper.class) {
            if (transitioning || active == null)
                throw new IllegalStateException("Database context is unavailable");
            config = active.dbConfig;
        }
        return new ActivationResetFiles(config.getDirectory(), config.getConfiguration(), config.getPath());
    }

    public static synchronized void suspendSyncForReset() {
        syncSuspended = true;
    }

    /**
     * The new context must exist with an ACTIVE session. Called before init, this throws and sync
     * stays suspended.
     */
    public static synchronized void resumeSyncAfterReset() {
        if (transitioning || active == null ||
                active.session.getState() != DocumentPersistenceSession.State.ACTIVE)
            throw new IllegalStateException("Database sync context is not ready");
        syncSuspended = false;
    }

    /**
     * Does nothing when no context exists, and requires the session to be RETIRED, so the caller
     * must drain it first. active is cleared only after the connection closes successfully. If
     * close throws, the old context stays and transitioning is reset.
     */
    public static void closeForReset() throws Exception {
        JavaFxDbHelper previous;
        synchronized (JavaFxDbHelper.class) {
            if (transitioning) throw new IllegalStateException("Database transition is already running");
            previous = active;
            if (previous == null) return;
            if (previous.session.getState() != DocumentPersistenceSession.State.RETIRED)
                throw new IllegalStateException("Document session is not retired");
            transitioning = true;
        }
        try {
            previous.connectionSource.close();
            synchronized (JavaFxDbHelper.class) { active = null; }
        } finally {
            synchronized (JavaFxDbHelper.class) { transitioning = false; }
        }
    }

    /**
     * The LOG field, though declared later, is initialised before this body runs, as Java runs
     * field initialisers first.
     */
    private JavaFxDbHelper() throws SQLException {
        dbConfig = new DbConfig();
        // A non-positive stored version, such as -1 from a fresh default config, is replaced by a
        // fixed fallback and written back before connecting.
        int oldVersion = dbConfig.getDbVersion() > 0 ? dbConfig.getDbVersion() : 38;
        dbConfig.setDbVersion(oldVersion);
        LOG.debug("Local db version: " + oldVersion);
        // Once the connection is open, any SQLException or RuntimeException below closes it
        // quietly and rethrows. FlywayException is a RuntimeException, so it is covered too.
        connectionSource = getConnectionSource(dbConfig);
        try {
            if (oldVersion <= 0) markDb(dbConfig);
            printDbInfo(dbConfig);
            // Migrations run before any DAO is initialised on this connection.
            flywayUpdate(dbConfig);
            initDaoObjects(connectionSource);
            // These singletons are read only after DocumentsDao.init and ActionEventDao.init have
            // run above. The coordinator gets the scheduler's accepted-sync executor, three DAOs
            // and a millisecond clock.
            session = DocumentsDao.getInstance().getSession();
            actionEvents = ActionEventDao.getInstance();
            syncCoordinator = new SyncCoordinator(Scheduler.INSTANCE.acceptedSyncExecutor(),
                    DocumentsDao.getInstance(), SubscriptionsDao.getInstance(), LastSyncDao.getInstance(),
                    System::currentTimeMillis);
        } catch (SQLException | RuntimeException error) {
            connectionSource.closeQuietly(); throw error;
        }
    }


    private final Logger LOG = LoggerFactory.getLogger(this.getClass());

    /**
     * The first SQLException stops the sequence and is logged and rethrown, which makes the
     * constructor close the connection.
     */
    private void initDaoObjects(@NotNull ConnectionSource connectionSource) throws SQLException {
        LOG.debug("Start initialize dao objects");
        try {
            AttributePossibleValuesDao.init(connectionSource);
            AttributesDao.init(connectionSource);
            AttributesMapperDao.init(connectionSource);
            BarCodesDao.init(connectionSource);
            CategoriesDao.init(connectionSource);
            DocumentLinesDao.init(connectionSource);
            DocumentLineTaxesDao.init(connectionSource);
            DocumentTypesDao.init(connectionSource);
            ItemsDao.init(connectionSource);
            PricesDao.init(connectionSource);
            PaymentTypesDao.init(connectionSource);
            PaymentTypeTotalsDao.init(connectionSource);
            PosDao.init(connectionSource);
            SkuAttributeValuesDao.init(connectionSource);
            SkuBarcodeConnectionsDao.init(connectionSource);
            ShiftsDao.init(connectionSource);
            SkuDao.init(connectionSource);
            TaxGroupsDao.init(connectionSource);
            TaxTotalsDao.init(connectionSource);
            TaxesDao.init(connectionSource);
            HardwareTaxesDao.init(connectionSource);
            UsersDao.init(connectionSource);
            DomainDao.init(connectionSource);
            AlcoholSaleCalendarItemsDao.init(connectionSource);
            ItemAttributeValuesDao.init(connectionSource);
            LastSyncDao.init(connectionSource);
            UomsDao.init(connectionSource);
            DiscountDao.init(connectionSource);
            DiscountItemDao.init(connectionSource);
            DiscountRegionDao.init(connectionSource);
            DiscountSetItemDetailDao.init(connectionSource);
            DiscountTimeDetailsDao.init(connectionSource);
            DiscountCalculationDetailDao.init(connectionSource);
            DivisionDao.init(connectionSource);
            DiscountDivisionDao.init(connectionSource);
            FiasDao.init(connectionSource);
            CompanyTaxModeDao.init(connectionSource);
            DivisionTaxModeDao.init(connectionSource);
            CashRegisterModelDao.init(connectionSource);
            SubscriptionsDao.init(connectionSource);
            UomMappingDao.init(connectionSource);
            SettingsDao.init(connectionSource);
            ActionEventDao.init(connectionSource);
            HonestSignUrlsDao.init(connectionSource);
            DocumentsDao.init(connectionSource);
        } catch (SQLException e) {
            LOG.error("Failed to initialize DAO objects");
            throw e;
        }
        LOG.debug("End initialize dao objects");
    }

    private ConnectionSource getConnectionSource(DbConfig dbConfig) throws SQLException {
        return new JdbcConnectionSource(dbConfig.getPath());
    }

    /**
     * Only after a successful migration is the config version set to FLYWAY_DB_MARKER. On a
     * FlywayException the stored version stays as the constructor wrote it.
     */
    private void flywayUpdate(DbConfig dbConfig) throws SQLException {
        try {
            // Update SQLite DB with Flyway if needed
            FlywayDbUpdater.update(dbConfig.getPath(), dbConfig.getDbVersion());
            // After the successful Flyway migrations update configuration file to mark the database
            markDb(dbConfig);
        } catch (FlywayException fEx) {
            LOG.error("Failed to apply Flyway migrations:" + fEx);
            throw fEx;
        }
    }

    private static void markDb(DbConfig dbConfig) {
        dbConfig.setDbVersion(FlywayDbUpdater.FLYWAY_DB_MARKER);
    }

    private void printDbInfo(DbConfig dbConfig) {
        LOG.debug("Flyway DB location:" + dbConfig.getPath());
        LOG.debug("Flyway SQLite DB version :" + dbConfig.getDbVersion());
    }

    private void saveDbRevision(int dbVersion) {
        dbConfig.setDbVersion(dbVersion);
    }
}
