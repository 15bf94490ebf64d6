/*
 * Connects to a pinpad using a config file under the program data directory and caches the
 * resulting Pinpad for reuse. getPinpad returns the cached instance while it reports itself
 * online, and otherwise falls back to connect, which reloads the config and reconnects through the
 * single PinpadConnection.
 */
package ru.zalnera.cashregister.domain.repo;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.PinpadConfig;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.pinpad.PinpadConnection;

public class PinpadRepoImpl implements PinpadRepo {

    private static final Logger LOG = LoggerFactory.getLogger(PinpadRepoImpl.class.getSimpleName());

    private final PinpadConnection pinpadConnection = new PinpadConnection();
    private Pinpad pinpad;
    private final String configFilePath;

    public PinpadRepoImpl(final String configFilePath) {
        // The relative path is appended directly to the data path with no separator in between, so
        // the data path must already end with one.
        this.configFilePath = PreferencesHelperProvider.get()
                                                       .getProgramDataPath() + configFilePath;
    }

    @Override
    @Nullable
    public Pinpad connect() {
        try {
            // The config is reloaded from disk on every connect call, so edits to the file take
            // effect on the next reconnect.
            PinpadConfig config = PinpadConfig.load(this.configFilePath);
            this.pinpadConnection.connect(config);
            this.pinpad = this.pinpadConnection.getPinpad();
            return this.pinpad;
        }
        catch (final IOException e) {
            // Only IOException is caught here; the cached pinpad keeps its previous value and the
            // caller gets null.
            LOG.error(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Проверяет соединение с пинпадом, в случае недоступности пытается
     * ещё раз установить соединение.
     * В случае повторной неудачи возвращает null.
     *
     * @return null или {@link Pinpad}
     */
    @Override
    @Nullable
    public Pinpad getPinpad() {
        // isOnline is awaited with blockingGet, so this call blocks the calling thread until the
        // pinpad answers.
        return this.pinpad != null && this.pinpad.isOnline().blockingGet() ? this.pinpad : this.connect();
    }
}
