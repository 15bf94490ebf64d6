package ru.zalnera.cashregister.ui.event;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.scene.input.ScrollEvent;

/**
 * Turns a drag inside a list cell into a scroll of the list: the scroll event bubbles up from the
 * target to the list, which scrolls by deltaY pixels.
 */
public class ListViewScrollEvent {

    public void fireVerticalScroll(int deltaY, Object source, EventTarget target) {
        // Position 0,0, no modifier keys, neither direct nor inertial; deltaY is both the step and
        // the total, and text units NONE make the list scroll by pixels.
        ScrollEvent scrollEvent = new ScrollEvent(source, target, ScrollEvent.SCROLL,
                0, 0, 0, 0,
                false, false, false, false, false, false,
                0, deltaY, 0, deltaY,
                ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0,
                0, null);
        Event.fireEvent(target, scrollEvent);
    }
}
