/*
 * Bus event carrying one loading flag, set once at construction.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class LoadingEvent {

    public final boolean isLoading;

    public LoadingEvent(boolean isLoading) {
        this.isLoading = isLoading;
    }

}
