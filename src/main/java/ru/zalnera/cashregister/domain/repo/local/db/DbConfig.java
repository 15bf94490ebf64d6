/*
 * Loads database settings from the JSON file data_config in the program data directory, reading
 * DB_VERSION and DB_PATH. When the file is missing or either key cannot be read, it writes a
 * default: version -1 and a SQLite URL for data.db in the same directory. setDbVersion later
 * rewrites the stored version in place. Errors are logged rather than thrown, so construction
 * always completes.
 */
package ru.zalnera.cashregister.domain.repo.local.db;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.utils.FileUtils;

class DbConfig {
    /**
     * The directory is read from preferences once, when the object is made. A changed data path
     * only takes effect through a new DbConfig.
     */
    private final Path directory =
            Paths.get(PreferencesHelperProvider.get().getProgramDataPath()).toAbsolutePath().normalize();
    private final Path configuration = directory.resolve("data_config");
    private final String DB_PATH = "jdbc:sqlite:" + directory.resolve("data.db");
    private static final Logger LOG = LoggerFactory.getLogger(DbConfig.class);
    private int version;
    private String path;

    DbConfig() {
        File config = configuration.toFile();
        // An unparsable file makes readConfig return an empty object. getInt then throws, and the
        // file is overwritten with defaults.
        if (config.exists()) {
            JSONObject json = readConfig(config);
            try {
                version = json.getInt("DB_VERSION");
                path = json.getString("DB_PATH");
            } catch (Exception e) {
                LOG.error("Can not read config", e);
                createDefaultConfig(config);
            }
        } else {
            LOG.info("Config not found. Create new one.");
            createDefaultConfig(config);
        }
    }

    int getDbVersion() {
        return version;
    }

    private void createDefaultConfig (File config) {
        try {
            // -1 marks an unknown version, and JavaFxDbHelper replaces any non-positive version
            // with its fallback. Fields are set before writing, so they hold defaults even when
            // the write fails.
            version = -1;
            path = DB_PATH;
            JSONObject json = new JSONObject();
            json.put("DB_PATH",path);
            json.put("DB_VERSION",version);
            FileUtils.createFile(configuration.toFile());
            FileUtils.writeToFile(config, json.toString());
        } catch (Exception e) {
            LOG.error("Can not create default config", e);
        }
    }

    private JSONObject readConfig(File config) {
        try {
            String content = FileUtils.readFile(config);
            LOG.debug("Config content: " + content);
            return new JSONObject(content);
        } catch (Exception e) {
            LOG.error("Can not read config file", e);
            return new JSONObject();
        }
    }


    private  void writeConfig(File config, JSONObject json) {
        try {
            FileUtils.writeToFile(config, json.toString());
        } catch (Exception e) {
            LOG.error("Can not read config file", e);
        }
    }

    /**
     * The file is reread and only DB_VERSION is replaced, keeping the other keys. The in-memory
     * version changes even if the write fails.
     */
    void setDbVersion(int dbVersion) {
        File config = configuration.toFile();
        JSONObject json = readConfig(config);
        try {
            version = dbVersion;
            json.put("DB_VERSION", dbVersion);
            writeConfig(config, json);
        } catch (JSONException e) {
            LOG.error("Can not update config", e);
        }
    }

    Path getDirectory() {
        return directory;
    }

    Path getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return path;
    }
}
