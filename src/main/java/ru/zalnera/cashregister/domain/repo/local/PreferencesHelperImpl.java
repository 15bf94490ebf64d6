/*
 * Implements the typed get and set primitives used by AbstractPreferencesHelper on top of the
 * user-root java.util.prefs node "TradeOnline". The virtual keyboard flag is both stored there and
 * pushed to subscribers through a PublishSubject. The program data path is taken from a system
 * property when one is set, then from the stored value, and finally from Config.APP_HOME_DIR.
 */
package ru.zalnera.cashregister.domain.repo.local;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.Config;
import ru.zalnera.cashregister.commons.repo.local.prefs.AbstractPreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.domain.util.OSInfo;
import ru.zalnera.cashregister.utils.PlainUtils;

public class PreferencesHelperImpl extends AbstractPreferencesHelper {

    private static final String VERSION = "1.13.7";
    private static final Logger LOG = LoggerFactory.getLogger(PreferencesHelper.class);

    private final Preferences prefs;
    /**
     * A PublishSubject does not replay, so subscribers receive only changes made through
     * setVirtualKeyboardEnable after they subscribe, and not the current value.
     */
    private PublishSubject<Boolean> keyboardSubject = PublishSubject.create();


    public PreferencesHelperImpl() {
        prefs = Preferences.userRoot().node("TradeOnline");
    }

    @Override
    protected String getString(@NotNull String key) {
        // Returns null for a missing key, which is also the state after setString is called with
        // null.
        return prefs.get(key, null);
    }

    @Override
    protected void setString(@NotNull String key, @Nullable String value) {
        if (value != null) {
            prefs.put(key, value);
        }
        else {
            prefs.remove(key);
        }
    }

    @Override
    protected boolean getBoolean(@NotNull String key) {
        // Missing keys read as false here and as 0 in getInteger.
        return prefs.getBoolean(key, false);
    }

    @Override
    protected void setBoolean(@NotNull String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    @Override
    protected void setInteger(@NotNull String key, int value) {
        prefs.putInt(key, value);
    }

    @Override
    protected int getInteger(@NotNull String key) {
        return prefs.getInt(key, 0);
    }

    @Override
    public String getOsVersion() {
        return OSInfo.getOs() + " " + OSInfo.getOs().getVersion();
    }

    @Override
    public boolean isVirtualKeyboardEnable() {
        // Unlike the other booleans, this flag defaults to true when unset.
        return prefs.getBoolean("IS_VIRTUAL_KEYBOARD_ENABLE", true);
    }

    @Override
    public void setVirtualKeyboardEnable(boolean isEnabled) {
        prefs.putBoolean("IS_VIRTUAL_KEYBOARD_ENABLE", isEnabled);
        // The new value is stored before it is published, so a subscriber that reads the flag sees
        // the updated value.
        keyboardSubject.onNext(isEnabled);
    }

    @Override
    public Observable<Boolean> getVirtualKeyboardEnableObservable() {
        return keyboardSubject;
    }

    @Override
    public void clearAll() {
        try {
            // Removes every key in the node without notifying keyboardSubject, and a
            // BackingStoreException is logged and swallowed.
            prefs.clear();
        }
        catch (BackingStoreException e) {
            LOG.error("Can't clear preferences", e);
        }
    }

    @Override
    public String getAppVersion() {
        return VERSION;
    }

    @Override
    public String getProgramDataPath() {
        // A data directory passed as a system property takes precedence over the stored one
        String envPath = System.getProperty("ru.zalnera.cashier.data_dir");
        if (!PlainUtils.isEmpty(envPath)) {
            // A trailing separator is added when missing, so on Unix the property value /data
            // becomes /data/, while the stored path and the fallback are returned unchanged.
            return envPath.endsWith(File.separator) ? envPath : envPath + File.separator;
        }
        String path = super.getProgramDataPath();
        if (PlainUtils.isEmpty(path)) {
            path = Config.APP_HOME_DIR;
        }
        return path;
    }
}
