/*
 * Checks that the side-node pseudo-classes of a CustomTextField follow a left node that is added
 * after the skin is in place. Each state read is appended in turn to one string, so the expected
 * string below depends on the order of the reads.
 */
package ru.zalnera.cashregister.ui.widget.controls.textFields;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.css.PseudoClass;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.testutil.Fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomTextFieldSkinTest {

    @BeforeAll
    static void preferences() throws Exception {
        // Must run before any CustomTextField is constructed.
        Prefs.install();
    }

    @Test
    void sideNodeSetAfterTheSkinIsShownAndItsPseudoClassesFollow() throws Exception {
        String result = Fx.call(() -> {
            CustomTextField field = new CustomTextField();
            new Scene(new StackPane(field));
            // The field is put in a scene and styled first, so its skin already exists when the
            // left node is set.
            field.applyCss();
            StringBuilder states = new StringBuilder();
            // First state: "no-side-nodes" is read before any left node is set.
            states.append(field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("no-side-nodes")));
            Label left = new Label("L");
            field.setLeft(left);
            states.append(' ').append(field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("left-node-visible")));
            states.append(' ').append(field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("no-side-nodes")));
            // The label is not a direct child of the field; it counts as placed when its parent is
            // one of the field's own children.
            states.append(' ').append(left.getParent() != null && field.getChildrenUnmodifiable().contains(left.getParent()));
            // Clearing the left node removes "left-node-visible" again, which is the last "false"
            // in the expected string.
            field.setLeft(null);
            states.append(' ').append(field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("left-node-visible")));
            return states.toString();
        });
        // The right slot always holds the field's box for extra children (the keyboard button), so
        // a CustomTextField never has "no-side-nodes".
        assertEquals("false true false true false", result);
    }
}
