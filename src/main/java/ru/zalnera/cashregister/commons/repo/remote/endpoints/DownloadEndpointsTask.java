/*
 * Chooses the network endpoints the app should use and hands the chosen set to a consumer. run
 * tries three sources in order: the set saved in a local JSON file, the built-in PROD set, and a
 * set downloaded by way of a shared settings file. It accepts the first set that passes a live
 * connection test, and writes a set taken from the defaults or the download back to the file. Each
 * test points ApiHelper at the candidate through a TempEndpointsHolder and calls both the recs and
 * cash-register APIs. Failures are logged, not rethrown.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints;

import com.google.gson.JsonParseException;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.model.Endpoints;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.model.Settings;
import ru.zalnera.cashregister.commons.utils.FileUtils;
import ru.zalnera.cashregister.commons.utils.GsonHelper;

public class DownloadEndpointsTask implements Runnable {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private static final String DROPBOX_SETTINGS_URL =
            "https://settings-share-a.example/settings.json?dl=1";
    private static final String GDRIVE_SETTINGS_URL =
            "https://settings-share-b.example/uc?id=settings&export=download";
    /**
     * The whole list is passed to ApiHelper.downloadModel when fetching the settings file.
     */
    private static final List<String> SETTINGS_URL_LIST =
            Arrays.asList(DROPBOX_SETTINGS_URL, GDRIVE_SETTINGS_URL);

    /**
     * Resolved once at class load from the program data path in preferences.
     */
    private static final String ENDPOINTS_FILE =
            PreferencesHelperProvider.get().getProgramDataPath() + "network_config.json";

    private final Consumer<Endpoints> consumer;

    /**
     * The consumer receives at most one Endpoints set per run, and none when every source fails.
     */
    DownloadEndpointsTask(Consumer<Endpoints> consumer) { this.consumer = consumer; }

    @Override public void run() {
        LOG.debug("RUNNING instance of endpoints update task");
        Endpoints currentEndpoints = getEndpointsFromFile();
        try {
            //check file endpoints
            if (tryConnectEndpoints(currentEndpoints)) {
                consumer.accept(currentEndpoints);
            } else {
                //check default endpoints
                Endpoints defaultEndpoints = StandEndpoints.PROD.toEndpoints();
                // A missing or unreadable file gives null, which never matches the defaults, so
                // the defaults are then tried. A saved set whose first recs and CR URLs already
                // match the defaults is not tested a second time.
                if (!isSameEndpoints(defaultEndpoints, currentEndpoints) && tryConnectEndpoints(defaultEndpoints)) {
                    saveEndpointsFile(defaultEndpoints);
                    consumer.accept(defaultEndpoints);
                } else {
                    //download share settings.json
                    Settings settings = ApiHelper.INSTANCE.downloadModel(getSettingsList(), Settings.class);
                    // A null or invalid settings file ends the run through this exception, which
                    // the catch below only logs.
                    if (!checkSettings(settings)) {
                        throw new IOException("Failed download share file, or file contents invalid: " + settings);
                    }
                    //download share endpoints.json
                    Endpoints shareEndpoints = ApiHelper.INSTANCE.downloadModel(settings.endpointUrls, Endpoints.class);
                    // If the downloaded set fails its test, the run ends without saving or calling
                    // the consumer.
                    if (tryConnectEndpoints(shareEndpoints)) {
                        saveEndpointsFile(shareEndpoints);
                        consumer.accept(shareEndpoints);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("Failed to refresh endpoints: ", ex);
        }
    }

    private List<String> getSettingsList() {
        return SETTINGS_URL_LIST;
    }

    /**
     * Creates the file if needed and overwrites it with the Gson form of the set, which
     * getEndpointsFromFile reads on the next run.
     */
    private void saveEndpointsFile(Endpoints endpoints) {
        File file = new File(ENDPOINTS_FILE);
        FileUtils.createFile(file);
        FileUtils.writeToFile(file, GsonHelper.INSTANCE.getGson().toJson(endpoints));
        LOG.debug("Saved new current endpoints: {}", endpoints);
    }

    /**
     * Returns null when the file is absent, readFile gives null, or the JSON fails to parse; each
     * case sends run on to the fallbacks.
     */
    private Endpoints getEndpointsFromFile() {
        File config = new File(ENDPOINTS_FILE);
        if (config.exists()) {
            String configFile = FileUtils.readFile(config);
            if (configFile != null) {
                try {
                    return GsonHelper.INSTANCE.getGson().fromJson(configFile, Endpoints.class);
                } catch (JsonParseException ex) {
                    LOG.warn("Failed to parse saved endpoints file", ex);
                }
            }
        }
        return null;
    }

    private boolean checkSettings(@Nullable Settings settings) {
        if (settings == null) {
            LOG.error("Can't download settings.json from shares!");
            return false;
        } else if (!settings.isValid()) {
            LOG.error("settings.json not valid: {}", settings);
            return false;
        } else return true;
    }

    /**
     * True only for a non-null, valid set against which both probes finish without any exception.
     */
    private boolean tryConnectEndpoints(@Nullable Endpoints endpoints) {
        if (endpoints == null) {
            return false;
        }

        if (!endpoints.isValid()) {
            LOG.error("endpoints.json not valid: {}", endpoints);
            return false;
        } else {
            try {
                //test endpoints
                EndpointsHolder tempHolder = new TempEndpointsHolder(endpoints);
                // Points ApiHelper at the candidate so the probes below reach its URLs.
                ApiHelper.INSTANCE.refreshNetworkConfig(tempHolder);
                //test access to recs
                ApiHelper.INSTANCE.sessions().blockingForEach(s -> {});
                //test access to cr
                ApiHelper.INSTANCE.getRcApi().getCashRegisterSession().execute();
                return true;
            } catch (Exception ex) {
                LOG.warn("Error checking endpoints connection: " + endpoints, ex);
                return false;
            }
        }
    }

    /**
     * Sets count as equal when the first URLs of their API_RECS and API_CR entries match, ignoring
     * WEB entries and further URLs. Two nulls are equal, and exactly one null is not.
     */
    private static boolean isSameEndpoints(Endpoints eps1, Endpoints eps2) {
        if (eps1 !=null && eps2 !=null) {
            //compare recs
            final Endpoints.Endpoint recsEndpoint1 = eps1.findEndpointByType(Endpoints.Endpoint.Type.API_RECS);
            final Endpoints.Endpoint recsEndpoint2 = eps2.findEndpointByType(Endpoints.Endpoint.Type.API_RECS);
            if (!isSameEndpoint(recsEndpoint1, recsEndpoint2)) {
                return false;
            }
            //compare cr
            final Endpoints.Endpoint crEndpoint1 = eps1.findEndpointByType(Endpoints.Endpoint.Type.API_CR);
            final Endpoints.Endpoint crEndpoint2 = eps2.findEndpointByType(Endpoints.Endpoint.Type.API_CR);
            if (!isSameEndpoint(crEndpoint1,crEndpoint2)) {
                return false;
            }
            return true;
        } else return eps1 ==null && eps2 ==null;
    }

    private static boolean isSameEndpoint(Endpoints.Endpoint ep1, Endpoints.Endpoint ep2) {
        // A missing entry or an empty URL list counts as having no URL, so two sets that both lack
        // a type compare equal on it.
        String url1 = (ep1!=null && !ep1.urls.isEmpty()) ? ep1.urls.get(0) : "";
        String url2 = (ep2!=null && !ep2.urls.isEmpty()) ? ep2.urls.get(0) : "";
        return url1.equals(url2);
    }
}
