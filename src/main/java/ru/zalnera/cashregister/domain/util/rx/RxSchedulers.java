/*
 * Static access point to RxJava schedulers. init() must run first: it creates the JavaFX scheduler
 * set and registers it with RxSchedulersHolder. Every other method calls through that set and
 * throws NullPointerException before init. The network, icons and cash-register connector
 * schedulers are each built from a fixed thread pool on first request and then reused.
 */
package ru.zalnera.cashregister.domain.util.rx;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.zalnera.cashregister.commons.utils.rx.RxSchedulersHolder;
import ru.zalnera.cashregister.commons.utils.rx.Schedulers;

public final class RxSchedulers {
    private static Scheduler cashRegisterConnectorScheduler;
    private static Scheduler networkScheduler;
    private static Scheduler iconsScheduler;

    private static Schedulers schedulers;

    private RxSchedulers() {
    }

    public static void init() {
        schedulers = new JavaFxSchedulers();
        RxSchedulersHolder.newInstance(schedulers);
    }

    public static Scheduler networkScheduler() {
        if (networkScheduler == null) {
            // A single thread, so network tasks run one at a time in submission order.
            networkScheduler = schedulers.from(Executors.newFixedThreadPool(1));
        }
        return networkScheduler;
    }

    public static Scheduler iconsScheduler() {
        if (iconsScheduler == null) {
            // Four threads, so up to four icon tasks run at once.
            iconsScheduler = schedulers.from(Executors.newFixedThreadPool(4));
        }
        return iconsScheduler;
    }

    public static Scheduler cashRegisterConnectorScheduler() {
        if (cashRegisterConnectorScheduler == null) {
            // A single thread, so calls to the cash register run one at a time in submission
            // order.
            cashRegisterConnectorScheduler = schedulers.from(Executors.newFixedThreadPool(1));
        }
        return cashRegisterConnectorScheduler;
    }

    public static Scheduler ui() {
        return schedulers.ui();
    }

    public static Scheduler io() {
        return schedulers.io();
    }

    public static Scheduler newThread() {
        return schedulers.newThread();
    }

    public static Scheduler from(Executor executor) {
        return schedulers.from(executor);
    }
}
