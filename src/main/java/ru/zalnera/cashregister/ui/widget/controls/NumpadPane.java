/*
 * Provides an on-screen numeric keypad that types into whichever node currently has focus in the
 * application scene. Construction loads the keypad layout with this object as root and controller,
 * sizes it to a share of the stage height, and follows stage resizes through one stored listener
 * that onDestroyView removes. The button handlers turn each press into KEY_PRESSED and KEY_TYPED
 * events sent to the focus owner, so the receiving field reacts as if a keyboard were used.
 */
package ru.zalnera.cashregister.ui.widget.controls;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.domain.util.ViewUtils;

public class NumpadPane extends GridPane {

    private static final String COMMA = ",";
    private static final double HEIGHT_SCALE_RATIO = 2.5;

    /**
     * Kept in a field so the exact same listener instance can be passed to removeListener later.
     */
    private final ChangeListener<Number> WINDOW_HEIGHT_LISTENER =
            (observable, oldValue, newValue) -> refreshHeight(newValue.doubleValue());

    @FXML
    private Button btnDot;

    public NumpadPane() {
        FXMLLoader fxmlLoader = inflate();
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // Requires App.stage to be set already; sizes once now because the listener only reacts to
        // later changes.
        refreshHeight(App.stage.getHeight());
        startStageHeightObserving(WINDOW_HEIGHT_LISTENER);
    }

    public void setAllowDot(boolean allowDot) {
        btnDot.setVisible(allowDot);
    }

    /**
     * Must be called when the view is discarded; otherwise the stage keeps this pane registered
     * and keeps resizing it.
     */
    public void onDestroyView() {
        stopStageHeightObserving(WINDOW_HEIGHT_LISTENER);
    }

    protected FXMLLoader inflate() {
        return ViewUtils.inflate("widget_numpad");
    }

    private void startStageHeightObserving(ChangeListener<Number> listener) {
        App.stage.heightProperty()
                .addListener(listener);
    }

    private void stopStageHeightObserving(ChangeListener<Number> listener) {
        App.stage.heightProperty()
                .removeListener(listener);
    }

    private void refreshHeight(double stageNewHeight) {
        // Stage height divided by 2.5, so 800 becomes 320; setting pref, min and max together
        // fixes the height, and nothing changes when the current height already matches.
        double newContainerHeight = stageNewHeight / HEIGHT_SCALE_RATIO;
        if (getHeight() != newContainerHeight) {
            setPrefHeight(newContainerHeight);
            setMaxHeight(newContainerHeight);
            setMinHeight(newContainerHeight);
        }
    }

    public void onDigitClick(ActionEvent actionEvent) {
        fireKeyboardEvent(((Button) actionEvent.getSource()).getText());
    }

    /**
     * Sends one event per character, so a button labeled 00 types 0 twice.
     */
    public void onDigitsClick(ActionEvent actionEvent) {
        String text = ((Button) actionEvent.getSource()).getText();
        for (char digit : text.toCharArray()) {
            fireKeyboardEvent(String.valueOf(digit));
        }
    }

    public void onDotClick(ActionEvent actionEvent) {
        fireKeyboardEvent(COMMA);
    }

    public void onDeleteClick(ActionEvent actionEvent) {
        // Backspace carries an empty character and text because it deletes instead of typing.
        fireKeyPress("", "", KeyCode.BACK_SPACE);
    }

    private void fireKeyboardEvent(@NotNull String text) {
        KeyCode keyEvent = getKeyCode(text);
        // Text with no mapping, meaning anything other than a single digit or the comma, produces
        // no events.
        if (keyEvent != null) {
            fireKeyPress(text, text, keyEvent);
        }
    }

    private void fireKeyPress(String character, String text, KeyCode keyCode) {
        Node node = getFocusOwner();
        // With no focused node there is no target, so the press is ignored.
        if (node != null) {
            node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, character, text, keyCode, false, false, false, false));
            node.fireEvent(new KeyEvent(KeyEvent.KEY_TYPED, character, text, keyCode, false, false, false, false));
        }
    }

    private Node getFocusOwner() {
        return App.scene.focusOwnerProperty()
                .get();
    }

    private KeyCode getKeyCode(String text) {
        switch (text) {
            case "1":
                return KeyCode.DIGIT1;
            case "2":
                return KeyCode.DIGIT2;
            case "3":
                return KeyCode.DIGIT3;
            case "4":
                return KeyCode.DIGIT4;
            case "5":
                return KeyCode.DIGIT5;
            case "6":
                return KeyCode.DIGIT6;
            case "7":
                return KeyCode.DIGIT7;
            case "8":
                return KeyCode.DIGIT8;
            case "9":
                return KeyCode.DIGIT9;
            case "0":
                return KeyCode.DIGIT0;
            case COMMA:
                return KeyCode.COMMA;
            default:
                return null;
        }
    }

}
