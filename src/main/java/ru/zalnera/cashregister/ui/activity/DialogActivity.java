/*
 * Shows a confirmation dialog as a ConfirmActionDialog fragment and hands its outcome back through
 * a property. show copies the dialog's non-null title, body and button texts into a bundle under
 * fixed keys, creates the screen and returns the result property. setResult stores a
 * DialogCloseEvent there and then finishes the screen.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.annotations.Nullable;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.bus.event.DialogCloseEvent;
import ru.zalnera.cashregister.ui.dialog.ConfirmActionDialog;
import ru.zalnera.cashregister.ui.dialog.Dialog;

public class DialogActivity extends Activity {
    private Property<DialogCloseEvent> result = new SimpleObjectProperty<>();

    protected DialogActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static Property<DialogCloseEvent> show(StackPane container, @Nullable Dialog dialog) {
        DialogActivity activity = new DialogActivity(container);
        // A null dialog, or any null field, simply leaves out the matching keys.
        if (dialog != null) {
            Bundle bundle = new Bundle();
            if (dialog.title != null) {
                bundle = bundle.putString("DIALOG_TITLE", dialog.title);
            }
            if (dialog.body != null) {
                bundle = bundle.putString("DIALOG_BODY", dialog.body);
            }
            if (dialog.negativeText != null) {
                bundle = bundle.putString("DIALOG_NEGATIVE_BTN", dialog.negativeText);
            }
            if (dialog.positiveText != null) {
                bundle = bundle.putString("DIALOG_POSITIVE_BTN", dialog.positiveText);
            }
            activity.putExtras(bundle);
        }
        activity.performCreate();
        // The value arrives later, so callers listen to this property for the close event.
        return activity.result;
    }

    public Property<DialogCloseEvent> getResult() {
        return result;
    }

    public void setResult(DialogCloseEvent result) {
        // The value is set before finish, so listeners receive the event as the screen closes.
        this.result.setValue(result);
        finish();
    }

    @Override
    public void onShow() {
        super.onShow();
        getFragmentManager().add(new ConfirmActionDialog(findNodeById("content")).putExtras(getExtra()));
    }

    @Override
    protected String getLayoutXml() {
        return "scr_base";
    }
}
