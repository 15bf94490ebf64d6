/*
 * Holds one process-wide PreferencesHelper in a static field. set must run before get, and get
 * throws IllegalStateException if it has not.
 */
package ru.zalnera.cashregister.commons.repo.local.prefs;

public final class PreferencesHelperProvider {
    private static PreferencesHelper preferencesHelper;

    public static PreferencesHelper get() {
        if (preferencesHelper == null) {
            throw new IllegalStateException("PreferencesHelper is null call method PreferencesHelper.set(preferences) before get");
        }
        return preferencesHelper;
    }

    /**
     * Replaces any earlier instance, and passing null makes later get calls throw.
     */
    public static void set(PreferencesHelper preferences) {
        preferencesHelper = preferences;
    }
}
