/*
 * Holds the one process-wide RxBus. initialize must run exactly once before any getBus call, and a
 * second initialize throws IllegalStateException.
 */
package ru.zalnera.cashregister.ui.bus;

public final class RxCommonBus {

    private static RxBus bus;

    public synchronized static void initialize() {
        if (bus != null) throw new IllegalStateException();
        bus = new RxBus();
    }

    public static RxBus getBus() {
        if (bus == null) throw new IllegalStateException("Call initialize() from app's UI thread first");
        return bus;
    }

    private RxCommonBus() { }

}
