/*
 * StackPane that hosts a NotificationAnchorStack and forwards notify and close to it. A public
 * flag records whether a notification was last shown or closed.
 */
package ru.zalnera.cashregister.ui.widget.controls.notification;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.StackPane;

public class NotificationPane extends StackPane {

    private final NotificationAnchorStack stack;
    /**
     * Set only by notify and close, not when a timed card closes itself.
     */
    public final BooleanProperty notificationShowing = new SimpleBooleanProperty();

    public NotificationPane() {
        stack = new NotificationAnchorStack();
        // Clicks on empty parts of the stack pass through to the nodes beneath it.
        stack.setPickOnBounds(false);
        getChildren().add(stack);
        notificationShowing.setValue(false);
    }

    public void notify(Notification notification) {
        stack.notify(notification);
        notificationShowing.setValue(true);

    }

    public void close(Notification notification) {
        stack.close(notification);
        notificationShowing.setValue(false);
    }

}
