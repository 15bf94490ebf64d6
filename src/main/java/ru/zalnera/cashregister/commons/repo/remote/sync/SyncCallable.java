/*
 * Runs a full sync as a Callable guarded by a shared lock. It logs ignorable failures at info and
 * other failures at error, rethrows both, and always unlocks. The result is null whether or not a
 * sync ran.
 */
package ru.zalnera.cashregister.commons.repo.remote.sync;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

public class SyncCallable extends SyncBaseHandler implements Callable<SyncResult> {

	private Lock SYNC_LOCK;

	public SyncCallable(Lock syncLock) {
		this.SYNC_LOCK = syncLock;
	}

	@Override
	public SyncResult call() throws Exception {

		long sinceSyncStart = System.currentTimeMillis();

		// tryLock does not wait, so a call that overlaps a running sync is skipped, not queued.
		if (SYNC_LOCK.tryLock()) {
			try {
				LOG.debug("FULL_SYNC start : ");
				sync();
			} catch (SyncException.Ignorable e) {
				LOG.info("Failed to run synchronization", e);
				throw e;
			} catch (Exception e) {
				LOG.error("Failed to run synchronization", e);
				throw e;
			} finally {
				SYNC_LOCK.unlock();
			}

			LOG.debug("FULL_SYNC end duration : {} ms", System.currentTimeMillis() - sinceSyncStart);
		} else {
			LOG.debug("Last sync is not finished");
		}
		return null;
	}
}
