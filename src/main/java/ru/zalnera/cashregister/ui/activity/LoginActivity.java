/*
 * Login screen; show clears the activity manager first, then creates and starts this activity.
 * onShow adds the login fragment and subscribes to bus events. A login event opens the payment
 * screen and finishes this one. Keyboard events add or remove a soft keyboard fragment, and help
 * events add or remove a help fragment. The fragment fields remember what was added so the hide
 * methods can remove it.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.App;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.ActivityManager;
import ru.zalnera.cashregister.ui.base.Fragment;

public class LoginActivity extends Activity {

    private static final Logger LOG = LoggerFactory.getLogger(LoginActivity.class);

    private Pane keyboardContainer;
    private Fragment keyboardFragment;
    private Fragment helpFragment;

    protected LoginActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        ActivityManager.INSTANCE.clearActivities();
        new LoginActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        keyboardContainer = (Pane) findNodeById("keyboardContainer");

        // The login fragment receives this activity's extras.
        getFragmentManager().add(
                new Fragment((Pane) findNodeById("content"), "fxml/login/frag_login").putExtras(getExtra())
        );

        watch(
            getBus()
                .toPlainObservable("loginUserEvent")
                .subscribe(
                    plainEvent -> {
                        // The payment screen is shown on the same parent pane before this activity
                        // finishes.
                        PaymentActivity.show(getParentPane());
                        finish();
                    }
                )
        );

        watch(
            App.getKeyboardObservable().subscribe(event -> {
                // This subscription has no observeOn, so the show and hide calls run on whatever
                // thread emits the keyboard event.
                if(event.showKeyboard){
                    showSoftKeyboard();
                } else {
                    hideSoftKeyboard();
                }
            })
        );

        watch(
                getBus()
                        .toPlainObservable("eventLoginShowHelp")
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                plainEvent -> showHelp(),
                                error -> LOG.error(LoginActivity.class.getSimpleName() + " bug error", error)
                        )
        );

        // Help is hidden in response to the event named eventActivationHideHelp.
        watch(
                getBus()
                        .toPlainObservable("eventActivationHideHelp")
                        .observeOn(JavaFxScheduler.platform())
                        .subscribe(
                                event -> hideHelp(),
                                error -> LOG.error(LoginActivity.class.getSimpleName() + " bus error", error)
                        )
        );

    }

    private void showHelp() {
        helpFragment = getFragmentManager().add(
                new Fragment((Pane) findNodeById("content"), "frag_about_web")
        );
    }

    private void hideHelp() {
        // Does nothing if help was never shown.
        if(helpFragment!=null){
            getFragmentManager().remove(helpFragment);
        }
    }

    private void showSoftKeyboard() {
        keyboardFragment = getFragmentManager().add(new Fragment(keyboardContainer, "frag_soft_keyboard"));
        keyboardContainer.setVisible(true);
    }

    private void hideSoftKeyboard() {
        if(keyboardFragment!=null){
            getFragmentManager().remove(keyboardFragment);
        }
        // The container is hidden even when no keyboard fragment was added.
        keyboardContainer.setVisible(false);
    }

    @Override
    protected String getLayoutXml() {
        return "fxml/login/scr_login";
    }
}
