/*
 * Holds one process-wide LocalHonestSignManager in a static field. set must run before get,
 * because get throws IllegalStateException while nothing has been set.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule;

public class LocalHonestSignManagerProvider {

    private static LocalHonestSignManager localHonestSignManager;

    public static LocalHonestSignManager get() {
        if (localHonestSignManager == null) {
            throw new IllegalStateException("LocalHonestSignManager is null call method LocalHonestSignManager.set(localHonestSignManager) before get");
        }
        return localHonestSignManager;
    }

    /**
     * Replaces any earlier instance; passing null makes later get calls throw again.
     */
    public static void set(LocalHonestSignManager localHonestSignManager) {
        LocalHonestSignManagerProvider.localHonestSignManager = localHonestSignManager;
    }
}
