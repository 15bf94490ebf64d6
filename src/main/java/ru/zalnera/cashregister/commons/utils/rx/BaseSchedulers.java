/*
 * Implements the project's Schedulers interface by forwarding each method to the matching RxJava
 * factory. The fully qualified name is needed because the interface in this package is also called
 * Schedulers.
 */
package ru.zalnera.cashregister.commons.utils.rx;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

/**
 * RxJava's own schedulers; with no UI thread of its own, ui() is the single thread.
 */
public class BaseSchedulers implements Schedulers {
    @Override
    public Scheduler io() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        // single() is one shared thread, so work posted to ui() runs in order, one task at a time.
        return io.reactivex.schedulers.Schedulers.single();
    }

    @Override
    public Scheduler newThread() {
        return io.reactivex.schedulers.Schedulers.newThread();
    }

    @Override
    public Scheduler computation() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    @Override
    public Scheduler from(Executor executor) {
        return io.reactivex.schedulers.Schedulers.from(executor);
    }
}
