package ru.zalnera.cashregister.ui.widget.controls.textFields;

import java.io.IOException;
import java.nio.file.Files;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.repo.local.PreferencesHelperImpl;

/**
 * The text fields read the virtual keyboard setting when built, so the tests give them the
 * program's preferences, kept in a temporary folder unless the build names one.
 */
final class Prefs {

    private Prefs() {
    }

    static void install() throws IOException {
        // Keeps a folder the build names; otherwise a fresh temporary one is used.
        if (System.getProperty("java.util.prefs.userRoot") == null) {
            System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
        }
        try {
            // get throws IllegalStateException until a helper is set. The helper is set only once,
            // so later test classes reuse the first one.
            PreferencesHelperProvider.get();
        } catch (IllegalStateException notSetYet) {
            PreferencesHelperProvider.set(new PreferencesHelperImpl());
        }
    }
}
