package ru.zalnera.cashregister.commons.utils.rx;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

/**
 * The set of schedulers the code runs its work on; the UI one depends on the platform.
 */
public interface Schedulers {
    Scheduler io();

    /**
     * Work that updates views is observed here; BaseSchedulers maps it to RxJava's single thread.
     */
    Scheduler ui();

    Scheduler newThread();

    Scheduler computation();

    Scheduler from(Executor executor);
}
