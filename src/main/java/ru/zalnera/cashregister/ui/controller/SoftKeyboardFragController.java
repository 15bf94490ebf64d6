/*
 * Provides an on-screen keyboard whose buttons are turned into synthetic JavaFX key events and
 * fired at whichever node currently holds focus in App.scene. Character buttons send a KEY_TYPED
 * event carrying the button's text. Backspace, Enter and Space send a KEY_PRESSED event followed
 * by a KEY_RELEASED event through one shared helper. The other handlers swap which keyboard layout
 * pane is visible: Shift toggles case within a language, the layout button switches language and
 * keeps the case, and the symbols pane is toggled on its own.
 */
package ru.zalnera.cashregister.ui.controller;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.ui.base.Controller;

public class SoftKeyboardFragController extends Controller {

    private static final Logger LOG = LoggerFactory.getLogger(SoftKeyboardFragController.class.getSimpleName());

    /**
     * Layout panes injected from FXML; the shift and layout handlers treat russian,
     * russianShifted, english and englishShifted as alternatives with one shown at a time, while
     * symbols is toggled independently.
     */
    @FXML
    private VBox russian, russianShifted, english, englishShifted, symbols;

    public void onHideKeyboardButton() {
        App.fireKeyboardEvent(false);
    }

    /**
     * Both the character and the key text of the KEY_TYPED event come from the button label, so a
     * button labelled "a" types "a"; KeyCode.getKeyCode looks up a key by that same text and
     * returns null when no key has that name.
     */
    public void onAlphanumericButton(ActionEvent event) {
        Button source = ((Button) event.getSource());



        // Events go to the current focus owner, so the keyboard types into whatever field was
        // focused last; with nothing focused the press is only logged.
        Node target = App.scene.getFocusOwner();

        if (target != null) {
            KeyEvent keyEvent = new KeyEvent(
                    source,
                    target,
                    KeyEvent.KEY_TYPED,
                    source.getText(),
                    source.getText(),
                    KeyCode.getKeyCode(source.getText()),
                    false, false, false, false);

            target.fireEvent(keyEvent);
        } else {
            LOG.debug("Target is null");
        }
    }

    public void onBackspaceButton(ActionEvent event) {
        onButtonPressedReleased(event, KeyCode.BACK_SPACE);
    }

    /**
     * Checks run in order, and the final else also catches the case where no language pane is
     * visible, in which case english is shown.
     */
    public void onShiftButton() {
        if (russian.isVisible()) {
            russianShifted.setVisible(true);
            russian.setVisible(false);
        } else if (russianShifted.isVisible()) {
            russianShifted.setVisible(false);
            russian.setVisible(true);
        } else if (english.isVisible()) {
            english.setVisible(false);
            englishShifted.setVisible(true);
        } else {
            englishShifted.setVisible(false);
            english.setVisible(true);
        }
    }

    /**
     * Unlike shift, when none of the four language panes is visible nothing changes.
     */
    public void onChangeLayoutButton() {
        if (russian.isVisible()) {
            russian.setVisible(false);
            english.setVisible(true);
        } else if (russianShifted.isVisible()) {
            russianShifted.setVisible(false);
            englishShifted.setVisible(true);
        } else if (english.isVisible()) {
            english.setVisible(false);
            russian.setVisible(true);
        } else if (englishShifted.isVisible()) {
            englishShifted.setVisible(false);
            russianShifted.setVisible(true);
        }
    }

    public void onSymbolsButton() {
        symbols.setVisible(!symbols.isVisible());
    }

    public void onEnterButton(ActionEvent event) {
        onButtonPressedReleased(event, KeyCode.ENTER);
    }

    public void onSpaceButton(ActionEvent event) {
        onButtonPressedReleased(event, KeyCode.SPACE);
    }

    /**
     * Sends a pressed event and then a released event with the given key code to the focused node,
     * since handlers may listen to either phase; only the key code differs between the backspace,
     * enter and space callers.
     */
    private void onButtonPressedReleased(ActionEvent event, KeyCode keyCode) {
        Button source = ((Button) event.getSource());



        Node target = App.scene.getFocusOwner();

        if (target != null) {

            KeyEvent bspPressed = new KeyEvent(
                    source,
                    target,
                    KeyEvent.KEY_PRESSED,
                    "Backspace",
                    "Backspace",
                    keyCode,
                    false, false, false, false);
            target.fireEvent(bspPressed);

            KeyEvent bspReleased = new KeyEvent(
                    source,
                    target,
                    KeyEvent.KEY_RELEASED,
                    "Backspace",
                    "Backspace",
                    keyCode,
                    false, false, false, false);
            target.fireEvent(bspReleased);
        } else {
            LOG.debug("Target is null");
        }
    }
}
