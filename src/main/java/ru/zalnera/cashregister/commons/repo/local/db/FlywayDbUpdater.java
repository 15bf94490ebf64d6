/*
 * Runs Flyway migrations on a database reached either through a JDBC URL or through a DataSource.
 * Each static update builds an instance holding one of the two connection forms. The private
 * update then configures Flyway to ignore missing migrations, clean on validation errors and
 * baseline on migrate, with oldVersion as the baseline unless it is the marker value. It runs
 * repair and then migrate, and logs and rethrows any FlywayException.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для апгрейда бд с указанной версии до актуальной версии
 */
public class FlywayDbUpdater {

    /**
     * Passed as oldVersion, this value leaves the baseline version unset, so Flyway's own default
     * baseline applies.
     */
    public static final int FLYWAY_DB_MARKER = 11111;
    private final Logger LOG = LoggerFactory.getLogger(FlywayDbUpdater.class);

    /**
     * Each constructor sets exactly one of these two fields; update uses the DataSource when it is
     * present.
     */
    private String connectionUrl;

    private DataSource dataSource;


    private FlywayDbUpdater(String connectionUrl) {
        this.connectionUrl = connectionUrl;
        this.dataSource = null;
    }

    private FlywayDbUpdater(DataSource dataSource) {
        this.dataSource = dataSource;
        this.connectionUrl = null;
    }


    /**
     * Обновление бд с oldVersion до актуальной. Подключение на основе Jdbc ссылки.
     */
    public static void update(String connectionUrl,
                              int oldVersion) throws FlywayException {
        new FlywayDbUpdater(connectionUrl).update(oldVersion);
    }


    /**
     * Обновление бд с oldVersion до актуальной. Подключение на основе DataSource
     */
    public static void update(DataSource dataSource,
                              int oldVersion) throws FlywayException {
        new FlywayDbUpdater(dataSource).update(oldVersion);
    }

    private void update(int oldVersion) throws FlywayException {

        LOG.debug("Start migration with Flyway ");

        FluentConfiguration fluentConfiguration = Flyway.configure()
                .ignoreMissingMigrations(true)
                .cleanOnValidationError(true);

        // Для маркерной версии baseline не задаётся
        if (oldVersion != FLYWAY_DB_MARKER) {
            // Example: oldVersion 36 gives baseline "36". On a database without a Flyway history
            // table, baselineOnMigrate records 36 as applied and only migrations above 36 run.
            fluentConfiguration.baselineVersion(String.valueOf(oldVersion));
        }

        fluentConfiguration.baselineOnMigrate(true);

        Flyway flyway;
        if (dataSource != null) {
            flyway = fluentConfiguration.dataSource(dataSource).load();
        } else {
            // User and password are null, so any credentials must come from the URL itself.
            flyway = fluentConfiguration.dataSource(connectionUrl, null, null).load();
        }

        int migrationsCount = 0;

        try {
            // метод repair() очистит метаданные испорченных попыток миграции
            flyway.repair();
            migrationsCount = flyway.migrate();

        } catch (FlywayException fEx) {
            LOG.error("Migration exception, ", fEx);
            throw fEx;
        }

        LOG.debug("Done " + migrationsCount + " migrations");
        LOG.debug("End migration with Flyway");

    }


}
