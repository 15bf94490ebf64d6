/*
 * Keeps one TsPiotManager in a static field, so code that holds no reference to it can still reach
 * it.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot;

/**
 * Static holder; set must be called before any get.
 */
public class TsPiotManagerProvider {

    private static TsPiotManager tsPiotManager;

    public static TsPiotManager get() {
        if (tsPiotManager == null) {
            throw new IllegalStateException("TsPiotManager is null call method TsPiotManagerProvider.set(tsPiotManager) before get");
        }
        return tsPiotManager;
    }

    /**
     * Passing null clears the manager, after which get throws again.
     */
    public static void set(TsPiotManager tsPiotManager) {
        TsPiotManagerProvider.tsPiotManager = tsPiotManager;
    }
}
