/*
 * Opens the Windows on-screen touch keyboard when running on Windows and either forced or enabled
 * in preferences. Each show first writes a per-user registry value with the reg tool and then
 * launches the keyboard executable through cmd. Failures are logged, not thrown.
 */
package ru.zalnera.cashregister.domain.util;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class VirtualKeyboard {

    /**
     * Evaluated once when the class loads, from the os.name property.
     */
    private static final Boolean WIN =  System.getProperty("os.name").toLowerCase().contains("win");
    private static final String PATH = "\"C:\\Program Files\\Common Files\\microsoft shared\\ink\\tabtip.exe\"";
    private static final Logger LOG = LoggerFactory.getLogger(VirtualKeyboard.class);

    public static void show() {
        show(false);
    }

    public static void addRegistrySetting() {
        ProcessBuilder processBuilder = new ProcessBuilder();
        try {
            // /f overwrites an existing value without prompting; the process is started but not
            // waited for.
            processBuilder.command("reg", "add", "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\TabletTip\\1.7", "/v", "EnableDesktopModeAutoInvoke", "/d", "1", "-t", "REG_DWORD", "/f").start();
        } catch (Exception e) {
            LOG.error("Can not add registry value", e);
        }
    }

    public static void show(boolean force) {
        // force skips the preference check but never the operating-system check.
        if (WIN && (force || PreferencesHelperProvider.get().isVirtualKeyboardEnable())) {
            LOG.debug("Try to show Windows keyboard");
            try {
                addRegistrySetting();
                //noinspection SpellCheckingInspection
                Runtime.getRuntime().exec("cmd /c " + PATH);
                LOG.debug("Show Windows keyboard");
            } catch (IOException e) {
                LOG.error("Failed to show Windows keyboard", e);
            }
        } else {
            // The preference is read again here only for the log message.
            LOG.debug("Can't show Windows keyboard (WIN: " + WIN + ", Enabled: " + PreferencesHelperProvider.get().isVirtualKeyboardEnable() + ")");
        }
    }

}
