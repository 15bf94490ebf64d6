/*
 * Runs one inherited sync pass only if it can take the shared lock at once, logs how long the pass
 * took, and then runs an optional callback.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import java.util.concurrent.locks.Lock;

public class SyncRunnable extends SyncBaseHandler implements Runnable {
    private final Runnable onFinishCallback;
    private Lock SYNC_LOCK;

    public SyncRunnable(Lock sync_lock, Runnable onFinishCallback) {
        this.SYNC_LOCK = sync_lock;
        this.onFinishCallback = onFinishCallback;
    }

    public SyncRunnable(Lock sync_lock) {
        this(sync_lock, null);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // tryLock does not wait: when another holder has the lock, the pass and the callback are
        // both skipped.
        if (SYNC_LOCK.tryLock()) {
            try {

                LOG.debug("FULL_SYNC start : ");
                sync();
            } catch (SyncException.Ignorable e) {
                LOG.info("Failed to run synchronization", e);
            } catch (Exception e) {
                LOG.error("Failed to run synchronization", e);
            } finally {
                SYNC_LOCK.unlock();
            }
            // The duration counts from before tryLock and is logged after the lock is released.
            LOG.debug("FULL_SYNC end duration : {} ms", System.currentTimeMillis() - now);

            // Runs after unlock whether sync succeeded or threw an Exception.
            if (onFinishCallback != null) {
                onFinishCallback.run();
            }
        } else {
            LOG.debug("Last sync is not finished");
        }
    }
}
