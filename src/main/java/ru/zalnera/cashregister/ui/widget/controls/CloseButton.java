package ru.zalnera.cashregister.ui.widget.controls;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;
import javafx.scene.control.skin.LabeledSkinBase;

import javafx.scene.control.Skin;
import javafx.scene.layout.Pane;

/**
 * An "X" button in two sizes, each with its own style class.
 */
public final class CloseButton extends AbstractButton {

    public class CloseButtonSkin extends LabeledSkinBase<CloseButton> {

        public CloseButtonSkin(CloseButton labeled, ButtonBehavior<CloseButton> behavior) {
            super(labeled);
            init();
        }

        private void init() {
            // The text is cleared so only the close icon is drawn.
            CloseButton.this.setText(null);

            Pane p = new Pane();
            p.getStyleClass().setAll("close-icon");
            CloseButton.this.setGraphic(p);
        }
    }

    /**
     * While the super constructor runs this is still false, so setMainClass adds the default class
     * first.
     */
    final boolean isSmall;

    /**
     * Creates simple "X"-button
     *
     * @param isSmall if true - button will be in small size. If false - button will be in default size.
     */
    public CloseButton(boolean isSmall) {
        this.isSmall = isSmall;
        // the super constructor applied the style class before isSmall was known
        if (isSmall) {
            // Swaps the default class the super constructor added for the small one.
            getStyleClass().remove("close-button");
            setMainClass();
        }
    }

    public CloseButton() {
        this(false);
    }

    @Override
    protected void setMainClass() {
        if (isSmall) {
            // This uses add, not setAll, so any style classes already present stay.
            getStyleClass().add("close-button-small");
        } else {
            getStyleClass().add("close-button");
        }
    }

    @Override
    public String getUserAgentStylesheet() {
        return getClass().getResource("/css/controls/close-button.css").toExternalForm();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CloseButtonSkin(this, new ButtonBehavior(this));
    }
}
