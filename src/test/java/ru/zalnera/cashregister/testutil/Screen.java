package ru.zalnera.cashregister.testutil;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;

import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;

/**
 * Drives the program's scene as a user does: finds the shown nodes, types, presses and clicks.
 */
public final class Screen {
    /**
     * Must be set before any lookup; every helper searches from its root.
     */
    public static Scene scene;

    private Screen() {
    }

    /**
     * Waits for exactly one shown node matching the selector (and, if given, with that text), so a
     * screen that is fading out no longer counts.
     */
    public static <T extends Node> T node(String selector, String... text) throws Exception {
        waitFor(() -> find(selector, text) != null, selector + " " + String.join("", text));
        return call(() -> find(selector, text));
    }

    /**
     * On the FX thread: the one shown node matching, or null.
     */
    public static <T extends Node> T find(String selector, String... text) {
        List<Node> nodes = scene.getRoot().lookupAll(selector).stream()
                .filter(n -> n.getScene() != null && n.isVisible())
                .filter(n -> text.length == 0 || text[0].equals(text(n)) || (n instanceof Parent
                        && ((Parent) n).getChildrenUnmodifiable().stream().anyMatch(c -> text[0].equals(text(c)))))
                .collect(Collectors.toList());
        @SuppressWarnings("unchecked")
        T node = nodes.size() == 1 ? (T) nodes.get(0) : null;
        return node;
    }

    public static String text(Node node) {
        return node instanceof Labeled ? ((Labeled) node).getText()
                : node instanceof TextInputView ? ((TextInputView) node).getText()
                : node instanceof TextInputControl ? ((TextInputControl) node).getText() : null;
    }

    /**
     * The node matching the selector inside the anchor or else in its nearest enclosing view.
     */
    public static <T extends Node> T near(Node anchor, String selector) throws Exception {
        return call(() -> {
            // Node.lookup can return the anchor itself, which is why a match equal to the anchor
            // is skipped.
            for (Node p = anchor; p != null; p = p.getParent()) {
                Node found = p instanceof Parent ? p.lookup(selector) : null;
                if (found != null && found != anchor) {
                    @SuppressWarnings("unchecked")
                    T node = (T) found;
                    return node;
                }
            }
            throw new AssertionError(selector + " not found near " + anchor);
        });
    }

    public static void type(Node field, String text) throws Exception {
        call(() -> {
            if (field instanceof TextInputView) {
                ((TextInputView) field).setText(text);
            } else {
                ((TextInputControl) field).setText(text);
            }
            return null;
        });
    }

    public static void fire(Node button) throws Exception {
        // ButtonBase.fire does nothing on a disabled button, so waiting first keeps a press from
        // being lost silently.
        waitFor(() -> !button.isDisabled(), "enabled " + button);
        call(() -> {
            ((ButtonBase) button).fire();
            return null;
        });
    }

    /**
     * A press, a release and a click at the node's centre, picked on it, as a mouse gives them.
     */
    public static void click(Node node) throws Exception {
        call(() -> {
            // Layout bounds in scene coordinates. The same x and y serve as the screen
            // coordinates.
            Bounds bounds = node.localToScene(node.getLayoutBounds());
            double x = bounds.getCenterX();
            double y = bounds.getCenterY();
            // Fired straight at the node, so an overlay above it cannot take the events.
            for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                    MouseEvent.MOUSE_CLICKED)) {
                // Primary button down, synthesized and still since the press, with no modifier
                // keys.
                Event.fireEvent(node, new MouseEvent(node, node, type, x, y, x, y, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, true, new PickResult(node, x, y)));
            }
            return null;
        });
    }

    /**
     * Digits typed fast, then Enter, as a keyboard-wedge scanner types them into the window.
     */
    public static void scan(String code) throws Exception {
        // keys turns "\r" into ENTER.
        keys(code + "\r");
    }

    /**
     * Each character as a keyboard sends it (pressed, typed, released), each event delivered as
     * the scene delivers keys: to the focus owner, or to the scene when nothing has focus.
     */
    public static void keys(String text) throws Exception {
        call(() -> {
            for (char c : text.toCharArray()) {
                String s = String.valueOf(c);
                // Digits and letters map to key codes by name, for example "1" or "A". Characters
                // without a name get UNDEFINED.
                KeyCode key = c == '\r' ? KeyCode.ENTER : KeyCode.getKeyCode(s.toUpperCase());
                for (EventType<KeyEvent> type : List.of(KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED)) {
                    // As JavaFX sends them: the typed event carries the character with no key
                    // code; press and release carry the code and no character.
                    boolean typed = type == KeyEvent.KEY_TYPED;
                    // The focus owner is read for every event, so when a handler moves focus the
                    // rest of the text follows it.
                    Event.fireEvent(scene.getFocusOwner() != null ? scene.getFocusOwner() : scene, new KeyEvent(type,
                            typed ? s : KeyEvent.CHAR_UNDEFINED, typed ? "" : s,
                            typed || key == null ? KeyCode.UNDEFINED : key, false, false, false, false));
                }
            }
            return null;
        });
    }

    public static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        // The deadline is 30 s, polled every 100 ms. Each check runs on the FX thread.
        long end = System.currentTimeMillis() + 30_000;
        // An exception thrown by the condition ends the wait at once instead of being retried.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs the code on the FX thread and returns its result.
     */
    public static <T> T call(Callable<T> code) throws Exception {
        return Fx.call(code);
    }
}
