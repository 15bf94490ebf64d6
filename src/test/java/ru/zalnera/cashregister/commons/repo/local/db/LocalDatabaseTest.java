/*
 * Two tests, run in a fixed order, check the local SQLite database that LocalDb starts in one
 * folder shared across the JVM. The first start must apply both Flyway migrations and record the
 * DB_VERSION in data_config. It must also fill every document type, and give every entity's table
 * exactly the columns its ORMLite mapping uses. The second test writes a row, then stops and
 * restarts the database. It checks that no further migration runs and the row is still there. Both
 * tests also record window focus events through JavaFxDbHelper.recordActionEvent.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.zalnera.cashregister.commons.repo.local.db.dao.ActionEventDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.DocumentTypesDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEvent;
import ru.zalnera.cashregister.commons.repo.local.db.model.ActionEventEntity;
import ru.zalnera.cashregister.commons.repo.local.db.model.DbModel;
import ru.zalnera.cashregister.commons.repo.local.db.model.DocumentType;
import ru.zalnera.cashregister.domain.repo.local.db.JavaFxDbHelper;

/**
 * The order matters because the second test reopens the database the first test migrated, and
 * expects the same migration history.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LocalDatabaseTest {

    @Test
    @Order(1)
    void firstStartMigratesTheWholeSchemaAndRecordsFocusEvents() throws Exception {
        // start creates the folder and the database only on its first call in the JVM, so this
        // call sees a fresh database.
        java.nio.file.Path dir = LocalDb.start();

        assertTrue(JavaFxDbHelper.isDatabaseAvailable());
        // The version is read from the JSON config file that the start wrote next to the database.
        assertEquals(11111, new JSONObject(new String(Files.readAllBytes(dir.resolve("data_config")))).getInt("DB_VERSION"));
        assertEquals(List.of("1", "2"), appliedMigrations());
        // Every enum name must find a stored type of the same name, so a type missing from the
        // migrations fails here.
        for (DocumentType.Name name : DocumentType.Name.values()) {
            assertEquals(name.getTypeName(), DocumentTypesDao.getInstance().getByName(name.getTypeName()).getName());
        }
        assertEquals("3", DocumentTypesDao.getInstance().getByName("RETAIL_SALE").getId());
        // Every entity's table has exactly the columns its ORMLite mapping reads and writes
        JdbcConnectionSource source = new JdbcConnectionSource(LocalDb.url());
        try (Connection connection = DriverManager.getConnection(LocalDb.url())) {
            for (Class<?> entity : entities()) {
                TableInfo<?, ?> info = DaoManager.createDao(source, entity).getTableInfo();
                Set<String> mapped = new TreeSet<>();
                for (FieldType field : info.getFieldTypes()) {
                    // A foreign collection is kept in another table and has no column here, so it
                    // is left out of the expected set.
                    if (!field.isForeignCollection()) mapped.add(field.getColumnName());
                }
                // Both sides are TreeSets, so the column order does not matter. The entity's name
                // tells which table failed.
                assertEquals(mapped, columns(connection, info.getTableName()), entity.getSimpleName());
            }
        } finally {
            source.close();
        }

        // What App does when the window gains focus
        ActionEventEntity event = new ActionEventEntity();
        // The fixed timestamp only marks this row, so it can be found again among the rows the
        // program wrote.
        event.setAction(ActionEvent.ACTIVE.getActiveType());
        event.setDate(1_700_000_000_000L);
        assertTrue(JavaFxDbHelper.recordActionEvent(event));
        ActionEventEntity stored = ActionEventDao.getInstance().queryForAll().stream()
                .filter(e -> e.getDate() == 1_700_000_000_000L).findFirst().orElseThrow();
        assertEquals("ACTIVE", stored.getAction());
    }

    @Test
    @Order(2)
    void secondStartAppliesNothingAndKeepsTheData() throws Exception {
        // With the folder already made, start only opens the database again.
        LocalDb.start();
        ActionEventEntity event = new ActionEventEntity();
        event.setAction(ActionEvent.INACTIVE.getActiveType());
        event.setDate(1_700_000_000_001L);
        JavaFxDbHelper.recordActionEvent(event);

        // stop drains the document session before closing, so a write still pending cannot be lost
        // before the restart.
        LocalDb.stop();
        LocalDb.start();

        assertTrue(JavaFxDbHelper.isDatabaseAvailable());
        // A second start must find both migrations applied and add none.
        assertEquals(List.of("1", "2"), appliedMigrations());
        assertTrue(ActionEventDao.getInstance().queryForAll().stream().anyMatch(e -> e.getDate() == 1_700_000_000_001L));
    }

    private static List<String> appliedMigrations() throws Exception {
        List<String> versions = new ArrayList<>();
        // Only successful migrations are listed, in the order they were installed.
        try (Connection connection = DriverManager.getConnection(LocalDb.url());
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery(
                     "SELECT version FROM flyway_schema_history WHERE success = 1 ORDER BY installed_rank")) {
            while (rows.next()) versions.add(rows.getString(1));
        }
        return versions;
    }

    private static Set<String> columns(Connection connection, String table) throws Exception {
        Set<String> names = new TreeSet<>();
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("PRAGMA table_info(\"" + table + "\")")) {
            while (rows.next()) names.add(rows.getString("name"));
        }
        return names;
    }

    /**
     * The classes of the entity package that map fields to columns.
     */
    private static List<Class<?>> entities() throws Exception {
        String pkg = DbModel.class.getPackage().getName();
        // The entity classes are listed by reading the folder that holds DbModel's class file.
        // This works only when that URI is a plain file path, not inside a jar.
        File folder = new File(DbModel.class.getResource(DbModel.class.getSimpleName() + ".class").toURI()).getParentFile();
        List<Class<?>> result = new ArrayList<>();
        for (String file : folder.list()) {
            if (!file.endsWith(".class")) continue;
            // The last six characters, ".class", are cut off: "DbModel.class" becomes "DbModel".
            Class<?> c = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
            for (Field field : c.getDeclaredFields()) {
                // A class with any field marked DatabaseField counts as an entity; the break stops
                // it from being added twice.
                if (field.isAnnotationPresent(DatabaseField.class)) {
                    result.add(c);
                    break;
                }
            }
        }
        // The lower bound fails fast if the scan found the wrong folder and only a few classes.
        assertTrue(result.size() >= 47, "entities found: " + result.size());
        return result;
    }
}
