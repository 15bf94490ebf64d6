/*
 * Bus event naming a refund UI step; the enum has the single value CLOSE_REFUND.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class RefundActionEvent {

    public enum UiStep {
        CLOSE_REFUND
    }

    private final UiStep step;

    public RefundActionEvent(UiStep step) {
        this.step = step;
    }

    public UiStep getStep() {
        return step;
    }

}
