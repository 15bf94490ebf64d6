package ru.zalnera.cashregister.commons.utils.rx;

/**
 * Holds the scheduler set the program registered at start; until then RxJava's own ones.
 */
public final class RxSchedulersHolder {
    /**
     * Volatile, so a set registered through newInstance on one thread is seen by every later
     * getInstance on other threads.
     */
    private static volatile RxSchedulersHolder instance = new RxSchedulersHolder(new BaseSchedulers());

    private final Schedulers schedulers;

    private RxSchedulersHolder(Schedulers schedulers) {
        this.schedulers = schedulers;
    }

    public static RxSchedulersHolder getInstance() {
        return instance;
    }

    /**
     * Replaces the shared holder; a holder fetched earlier through getInstance keeps the scheduler
     * set it was built with.
     */
    public static RxSchedulersHolder newInstance(Schedulers schedulers) {
        instance = new RxSchedulersHolder(schedulers);
        return instance;
    }

    public Schedulers getSchedulers() {
        return schedulers;
    }
}
