/*
 * Stores the scales port number as a JSON object with the key PORT in scales_config.json under a
 * data directory. load reads the file, if it exists, into the in-memory port. save writes the
 * current port, creating parent directories and the file when needed. Both methods log failures
 * instead of throwing. The port stays 0 when nothing was loaded.
 */
package ru.zalnera.cashregister.domain.util.scales;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MassaKConfing {

    private static final Logger LOG = LoggerFactory.getLogger(MassaKConfing.class.getSimpleName());
    private static final String CONFIG_FILE_NAME = "scales_config.json";

    private final String configFileName;
    private int port;

    public MassaKConfing(String dataPath) {
        // Plain concatenation, so dataPath needs its own trailing separator: "data/" gives
        // "data/scales_config.json", while "data" gives "datascales_config.json".
        this.configFileName = dataPath + CONFIG_FILE_NAME;
    }

    public void load() {
        File config = new File(configFileName);
        if (config.exists()) {
            try {
                JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get(config.getAbsolutePath()))));
                // getInt throws JSONException if PORT is missing or not a number; the port then
                // keeps its previous value.
                this.port = o.getInt("PORT");
            } catch (IOException ex) {
                LOG.info("Failed to read configuration from file {}", configFileName, ex);
            } catch (JSONException e) {
                LOG.error("Failed to get config", e);
            }
        }
    }

    public void save() {
        File config = new File(configFileName);
        if (config.getParentFile() != null) {
            // If the directories cannot be created, createNewFile throws IOException, which the
            // outer catch logs.
            config.getParentFile().mkdirs();
        }
        try {
            if (!config.exists()) {
                config.createNewFile();
            }
            // PrintWriter truncates the file, so the single line written, such as {"PORT":3},
            // replaces any earlier content.
            try (PrintWriter pw = new PrintWriter(config);) {
                pw.println(new JSONObject()
                        .put("PORT", this.port)
                        .toString());
            } catch (JSONException e) {
                LOG.error("Failed to save scales config", e);
            }
        } catch (IOException ex) {
            LOG.info("Failed to write configuration file to disk.", ex);
        }
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
