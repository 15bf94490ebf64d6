/*
 * Checks that a CircleButton fires its action exactly once when it receives a primary-button press
 * followed by a release. The button is built, shown and clicked inside one Fx.call, and only the
 * action count is returned from it.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.testutil.Fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CircleButtonTest {

    @Test
    void aClickOnTheButtonFiresItsActionThroughTheSkinsBehavior() throws Exception {
        int fired = Fx.call(() -> {
            CircleButton button = new CircleButton();
            button.setDirectionProperty(CircleButton.Direction.TOP);
            AtomicInteger actions = new AtomicInteger();
            button.setOnAction(e -> actions.incrementAndGet());
            // The button must be in a scene for applyCss to install its skin, and the skin's
            // behavior turns the press and release into an action; without the skin the count
            // stays 0.
            new Scene(new StackPane(button), 100, 100);
            button.applyCss();
            // The press and the release together make one click, so one action is expected.
            Event.fireEvent(button, mouse(MouseEvent.MOUSE_PRESSED));
            Event.fireEvent(button, mouse(MouseEvent.MOUSE_RELEASED));
            return actions.get();
        });
        assertEquals(1, fired);
    }

    private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
        // Coordinates 5, 5 for the event and the screen, primary button, click count 1, no
        // modifier keys, primary button down, middle and secondary up, synthesized, not a popup
        // trigger, still since the press, and no pick result.
        return new MouseEvent(type, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null);
    }
}
