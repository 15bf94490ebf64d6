/*
 * Notification with the default timings whose header uses the error-header style class.
 */
package ru.zalnera.cashregister.ui.widget.controls.notification;

public class ErrorNotification extends Notification {

    public ErrorNotification() {
        super("ОШИБКА");
    }

    @Override
    protected String getHeaderStyleClass() {
        return "error-header";
    }
}
