/*
 * Keeps the selected debug StandEndpoints in java.util.prefs, under a user-root node named after
 * this enum, and stores it by constant name.
 */
package ru.zalnera.cashregister.domain.repo.local;

import java.util.prefs.Preferences;

import ru.zalnera.cashregister.commons.repo.remote.endpoints.StandEndpoints;

public enum DebugPreferences {

    INSTANCE;

    private static final String DEBUG_ENDPOINTS = "DEBUG_ENDPOINTS";

    private final Preferences prefs = Preferences.userRoot().node(this.getClass().getSimpleName());

    private static final StandEndpoints DEFAULT_DEBUG_STAND = StandEndpoints.RELEASE;

    public void setDebugEndpoints(StandEndpoints standEndpoints) {
        prefs.put(DEBUG_ENDPOINTS, standEndpoints.name());
    }

    public StandEndpoints getDebugEndpoints() {
        // When nothing is stored, RELEASE is used, and a stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        String pref = prefs.get(DEBUG_ENDPOINTS, DEFAULT_DEBUG_STAND.name());
        return StandEndpoints.valueOf(pref);
    }
}
