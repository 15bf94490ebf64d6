/*
 * Shows an about screen in the given pane, with a web fragment on the left, a static fragment on
 * the right, and a menu button that opens MenuActivity in the ABOUT state. Bus events then drive
 * the screen: "showSubscriptions" swaps the right fragment for the subscriptions one, and
 * "showAbout" or "eventActivationHideHelp" closes it.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;

public class AboutActivity extends Activity{
    protected AboutActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        new AboutActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        ArcMenuButton btMenu = findNodeById("menuBtn");
        btMenu.setOnAction(event -> MenuActivity.show(this, MainScrState.ABOUT));

        Fragment leftContainer = new Fragment(findNodeById("leftContainer"), "frag_about_web");
        Fragment rightContainer = new Fragment(findNodeById("rightContainer"), "frag_about_static");
        // Shares rightContainer with the static fragment, and is added only after that fragment is
        // removed, so the two never sit in that container together.
        Fragment rightSubscriptionsContainer = new Fragment(findNodeById("rightContainer"), "fxml/settings/SubscriptionsController");

        getFragmentManager().add(leftContainer);
        getFragmentManager().add(rightContainer);

        watch(getBus().toPlainObservable("showSubscriptions").subscribe(plainEvent ->{
            getFragmentManager().remove(rightContainer);
            getFragmentManager().add(rightSubscriptionsContainer);
        }));

        watch(getBus().toPlainObservable("showAbout").subscribe(plainEvent ->{
            finish();
        }));

        watch(getBus().toPlainObservable("eventActivationHideHelp").observeOn(JavaFxScheduler.platform()).subscribe(
                event -> {
                    finish();
                }
        ));
    }

    @Override
    protected String getLayoutXml() {
        return "scr_about";
    }
}
