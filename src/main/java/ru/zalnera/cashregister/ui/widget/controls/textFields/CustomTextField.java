/*
 * Text field with optional nodes on its four sides, held in properties that CustomTextFieldSkin
 * watches and lays out around the text. The right side starts as an HBox with 8 px spacing that
 * other nodes are added to, among them a virtual keyboard icon. The icon follows the preference
 * flag while showKeyboardButton is true. Turning the property on subscribes to the preference
 * stream, which adds or removes the icon. Turning it off disposes that subscription and removes
 * the icon. The Disposable methods report on and end the same subscription.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import io.reactivex.disposables.Disposable;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.domain.util.VirtualKeyboard;

public class CustomTextField extends TextField implements Disposable {

    private final ObjectProperty<Node> top = new SimpleObjectProperty<>(this, "top");
    private final ObjectProperty<Node> left = new SimpleObjectProperty<>(this, "left");
    private final ObjectProperty<Node> right = new SimpleObjectProperty<>(this, "right");
    private final ObjectProperty<Node> bottom = new SimpleObjectProperty<>(this, "bottom");
    private final HBox rightPane = new HBox(8.0);
    /**
     * Defaults to true, so the constructor sets up the keyboard icon right away.
     */
    private final BooleanProperty showKeyboardButton = new SimpleBooleanProperty(true);
    private Pane keyboardButton;

    private Disposable disposable;

    public CustomTextField() {
        getStyleClass().add("custom-text-field");

        rightPane.setAlignment(Pos.CENTER);
        setRight(rightPane);

        if (isShowKeyboardButton()) {
            showVirtualKeyboardButton();
        }

        // The listener fires only on changes, so a hide always follows an earlier show and finds a
        // subscription to dispose.
        showKeyboardButton.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                showVirtualKeyboardButton();
            } else {
                hideVirtualKeyboardButton();
            }
        });
    }

    private void hideVirtualKeyboardButton() {
        disposable.dispose();
        disposable = null;
        removeVirtualKeyboardButton();
    }

    private void showVirtualKeyboardButton() {
        PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();

        // Applies the current preference at once; the subscription below handles later changes.
        if (preferencesHelper.isVirtualKeyboardEnable()) {
            addVirtualKeyboardButton();
        }

        disposable = preferencesHelper.getVirtualKeyboardEnableObservable().subscribe(keyboardEnabled -> {
            // The null checks keep at most one icon even if the stream reports a state that is
            // already applied.
            if (keyboardEnabled && keyboardButton == null) {

                addVirtualKeyboardButton();

            } else if (!keyboardEnabled && keyboardButton != null) {

                removeVirtualKeyboardButton();
            }
        });
    }

    private void addVirtualKeyboardButton() {
        keyboardButton = new Pane();
        keyboardButton.getStyleClass().add("show-keyboard-icon");
        // Clicking the icon calls VirtualKeyboard.show().
        keyboardButton.setOnMouseClicked(event -> VirtualKeyboard.show());
        addRightChild(keyboardButton);
    }

    private void removeVirtualKeyboardButton() {
        // Clearing the reference lets the next enabled event create a fresh icon.
        removeRightChild(keyboardButton);
        keyboardButton = null;
    }

    public final ObjectProperty<Node> leftProperty() {
        return left;
    }

    public final Node getLeft() {
        return leftProperty().get();
    }

    public final void setLeft(Node value) {
        leftProperty().set(value);
    }

    public Node getRight() {
        return right.get();
    }

    public void setRight(Node right) {
        this.right.set(right);
    }

    /**
     * Adds to the HBox created in the constructor, not to whatever node a later setRight
     * installed.
     */
    public void addRightChild(Node node) {
        rightPane.getChildren().add(node);
    }

    public void removeRightChild(Node node) {
        rightPane.getChildren().remove(node);
    }

    public ObjectProperty<Node> rightProperty() {
        return right;
    }

    public Node getTop() {
        return top.get();
    }

    public void setTop(Node top) {
        this.top.set(top);
    }

    public ObjectProperty<Node> topProperty() {
        return this.top;
    }

    public Node getBottom() {
        return bottom.get();
    }

    public void setBottom(Node bottom) {
        this.bottom.set(bottom);
    }

    public ObjectProperty<Node> bottomProperty() {
        return this.bottom;
    }

    /**
     * The skin wraps and places the side nodes and sets their pseudo-classes.
     */
    protected Skin<?> createDefaultSkin() {
        return new CustomTextFieldSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        return getClass().getResource("/css/controls/custom-text-field.css").toExternalForm();
    }

    @Override
    public void dispose() {
        // Ends the preference subscription but keeps the reference, so isDisposed then reports
        // that subscription's own state.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        if (disposable != null) {
            return disposable.isDisposed();
        }
        // Holding no subscription counts as disposed.
        return true;
    }

    public boolean isShowKeyboardButton() {
        return showKeyboardButton.get();
    }

    public BooleanProperty showKeyboardButtonProperty() {
        return showKeyboardButton;
    }

    public void setShowKeyboardButton(boolean showKeyboardButton) {
        this.showKeyboardButton.set(showKeyboardButton);
    }
}
