/*
 * Shows a client contact screen as a layer on a StackPane and hands its outcome back through a
 * JavaFX property. The static show method builds the activity, attaches the optional bundle and
 * starts the asynchronous layout load, then returns the property at once. Once the layout is on
 * screen, onShow places a ClientInformationDialog fragment in the "content" node with the same
 * extras. It also toggles a soft keyboard fragment in response to app-wide keyboard events.
 * setResult stores the outcome and then tears the screen down.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.annotations.Nullable;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.ClientInformationEvent;
import ru.zalnera.cashregister.ui.dialog.ClientInformationDialog;

@Deprecated
public class UserContactsActivity extends Activity {

    /**
     * Callers get this before the layout has even loaded; it stays empty until setResult runs.
     */
    private Property<ClientInformationEvent> result = new SimpleObjectProperty<>();

    private Pane keyboardContainer;
    private Fragment keyboardFragment;

    protected UserContactsActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static Property<ClientInformationEvent> show(StackPane container, @Nullable Bundle bundle) {
        UserContactsActivity activity = new UserContactsActivity(container);
        if (bundle != null) {
            activity.putExtras(bundle);
        }
        activity.performCreate();
        // The layout is still loading when this returns, so callers must observe the property
        // rather than read it once.
        return activity.result;
    }

    public Property<ClientInformationEvent> getResult() {
        return result;
    }

    public void setResult(ClientInformationEvent result) {
        this.result.setValue(result);
        // The value is set before finish, so listeners see the result while the screen still
        // exists.
        finish();
    }

    @Override
    public void onShow() {
        super.onShow();
        getFragmentManager().add(new ClientInformationDialog((Pane) findNodeById("content")).putExtras(getExtra()));

        keyboardContainer = findNodeById("keyboardContainer");
        // The subscription is registered with watch, so finish, through onDestroy and close, stops
        // keyboard handling.
        watch(App.getKeyboardObservable().subscribe(event -> {
            if (event.showKeyboard)
                showSoftKeyboard();
            else
                hideSoftKeyboard();
        }));
    }

    private void showSoftKeyboard() {
        keyboardFragment = getFragmentManager().add(new Fragment(keyboardContainer, "frag_soft_keyboard"));
        keyboardContainer.setVisible(true);
    }

    private void hideSoftKeyboard() {
        if (keyboardFragment != null) {
            getFragmentManager().remove(keyboardFragment);
        }
        keyboardContainer.setVisible(false);
    }

    @Override
    protected String getLayoutXml() {
        return "scr_user_contacts";
    }
}
