/*
 * Fills the loading layout with the sync fragment in "content" and passes on this activity's
 * extras. When the bus posts "showLogin", it opens the login screen on the same parent pane.
 */
package ru.zalnera.cashregister.ui.activity;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Fragment;

public class SyncActivity extends Activity {

    protected SyncActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {
        new SyncActivity(container).performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        getFragmentManager().
                add(new Fragment((Pane) findNodeById("content"), "frag_sync").
                putExtras(getExtra()));

        // The handler runs on the JavaFX thread because it builds a new activity, even when the
        // event is posted from a background thread.
        watch(getBus().toPlainObservable("showLogin")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(plainEvent -> LoginActivity.show(getParentPane())));
    }

    @Override
    protected String getLayoutXml() {
        return "scr_loading";
    }
}
