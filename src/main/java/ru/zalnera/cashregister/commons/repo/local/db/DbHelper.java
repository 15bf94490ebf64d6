/*
 * Holds the schema version and one single-thread RxJava scheduler, so database work queued on it
 * runs one task at a time, in submission order.
 */
package ru.zalnera.cashregister.commons.repo.local.db;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public interface DbHelper {
    int DB_VERSION = 38;
    Scheduler DB_SCHEDULER = Schedulers.from(Executors.newSingleThreadScheduledExecutor());
}
