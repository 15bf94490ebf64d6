/*
 * Immutable numpad request holding two flags, one for dot input and one for amount formatting,
 * plus a starting text value, all set at construction.
 */
package ru.zalnera.cashregister.ui.bus.event;

public class ShowNumpadEvent {
    public final boolean dotEnable;
    public final boolean withAmountFormatter;
    public final String value;

    public ShowNumpadEvent(boolean dotEnable, boolean withAmountFormatter, String value) {
        this.dotEnable = dotEnable;
        this.withAmountFormatter = withAmountFormatter;
        this.value = value;
    }
}
