/*
 * Decides whether a manual sync is allowed by reading the subscriptions and the last full sync
 * time, then returns a ManualSyncAvailability stamped with the clock's current time. Any exception
 * raised while reading is turned into a FAILURE result rather than thrown.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import ru.zalnera.cashregister.commons.repo.local.db.dao.LastSyncDao;
import ru.zalnera.cashregister.commons.repo.local.db.dao.SubscriptionsDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.SubscriptionsEntity;

final class ManualSyncPolicy {
    private final SubscriptionsDao subscriptions;
    private final LastSyncDao lastSync;
    private final TimeProvider clock;

    ManualSyncPolicy(SubscriptionsDao subscriptions, LastSyncDao lastSync, TimeProvider clock) {
        this.subscriptions = subscriptions; this.lastSync = lastSync; this.clock = clock;
    }

    ManualSyncAvailability read() {
        long now = clock.nowMillis();
        try {
            boolean eligible = false;
            // The device is eligible as soon as any non-null, sync-enabled subscription has an
            // expire date, parsed as a long, that is later than now. Dates that fail to parse are
            // skipped and do not fail the whole check.
            for (SubscriptionsEntity subscription : subscriptions.getSubscriptionsStrict())
                if (subscription != null && subscription.isSyncEnabled()) {
                    try { if (Long.parseLong(subscription.getExpireDate()) > now) eligible = true; }
                    catch (NumberFormatException ignored) {}
                }
            // -1 means no full sync has been recorded yet
            long last = lastSync.getFullSyncTimeStrict();
            // A timestamp below -1 cannot be valid. Throwing here sends control to the catch
            // block, which reports FAILURE.
            if (last < -1) throw new IllegalStateException("Invalid FULL_SYNC timestamp: " + last);
            // Eligibility is checked first, so NOT_ELIGIBLE takes precedence over COOLDOWN.
            // Example: with last = 1_000_000 and now = 1_030_000, only 30_000 ms have passed,
            // which is under 60_000, so the status is COOLDOWN; with now = 1_070_000 it becomes
            // AVAILABLE. A last time later than now also gives COOLDOWN.
            ManualSyncAvailability.Status status = !eligible ? ManualSyncAvailability.Status.NOT_ELIGIBLE
                    : last != -1 && (now < last || now - last < 60_000)
                    ? ManualSyncAvailability.Status.COOLDOWN : ManualSyncAvailability.Status.AVAILABLE;
            return new ManualSyncAvailability(status, now, last, null);
        } catch (Exception error) {
            // On failure the last full sync time is left null, and the error is passed on as the
            // cause.
            return new ManualSyncAvailability(ManualSyncAvailability.Status.FAILURE, now, null, error);
        }
    }
}
