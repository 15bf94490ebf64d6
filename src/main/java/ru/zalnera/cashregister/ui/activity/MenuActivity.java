/*
 * Menu overlay drawn over the screen it was opened from; the MainScrState passed in the extras
 * records that origin. A MainScrState event from the bus triggers navigation. The origin activity
 * is finished unless it is payment, the target activity is opened, and then the menu finishes
 * itself. A logout event shows the login screen. The origin activity is held only through a
 * WeakReference.
 */
package ru.zalnera.cashregister.ui.activity;

import java.lang.ref.WeakReference;

import javafx.scene.layout.Pane;

import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.controller.main.MainScrState;
import ru.zalnera.cashregister.ui.widget.controls.ArcMenuButton;

public class MenuActivity extends Activity {

    private ArcMenuButton backBtn;
    private MainScrState from;
    /**
     * Weak reference: the menu does not keep the origin activity reachable, and if it has been
     * collected, navigation skips finishing it.
     */
    private WeakReference<Activity> fromActivity;

    protected MenuActivity(Activity activity) {
        // Uses the origin activity's parent pane, so the menu is shown in the same container.
        super(activity.getParentPane());

        fromActivity = new WeakReference<>(activity);
    }

    public static void show(Activity activity, MainScrState state) {

        new MenuActivity(activity)
                .putExtras(new Bundle().putSerializable("MENU_STATE", state))
                .performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        // Reads back the state that show put into the extras.
        from = (MainScrState) getExtra().getSerializable("MENU_STATE");

        getFragmentManager().add(
                new Fragment((Pane) findNodeById("rightContainer"), "frag_menu").putExtras(getExtra()));
        getFragmentManager().add(
                new Fragment((Pane) findNodeById("leftContainer"), "frag_disable"));

        backBtn = (ArcMenuButton) findNodeById("backBtn");
        // Back closes only the menu and leaves the origin activity as it was.
        backBtn.setOnAction(event -> finish());

        watch(
            getBus()
                .toObservable(MainScrState.class)
                .subscribe(this::navigateToActivity, e -> {
                    // Bus errors are rethrown as a RuntimeException.
                    throw new RuntimeException(e);
                })
        );

        watch(
            getBus()
                    .toPlainObservable("logoutUserEvent")
                    .subscribe(plainEvent ->
                            LoginActivity.show(getParentPane())
                    )
        );
    }

    private void navigateToActivity(MainScrState to) {
        // Example: from SHIFTS to SHIFTS only finishes the menu; from SHIFTS to REFUND finishes
        // shifts, shows refund, then finishes the menu.
        if(from != to){
            Activity activity = fromActivity.get();
            // the payment screen stays underneath, other screens are replaced
            if (activity!=null) {
                if (from != MainScrState.PAYMENT) {
                    activity.finish();
                }
            }

            switch (to){
                // PAYMENT opens no new activity; only the origin activity (when it is not payment)
                // and the menu are finished.
                case PAYMENT:
                    break;

                case REFUND:
                    RefundActivity.show(getParentPane());
                    break;

                case SHIFTS:
                    ShiftActivity.show(getParentPane());
                    break;

                case SETTINGS_EGAIS:
                    SettingsEgaisActivity.show(getParentPane());
                    break;

                case SETTINGS_HARDWARE:
                    SettingsHardwareActivity.show(getParentPane());
                    break;

                case SETTINGS:
                    SettingsCommonsActivity.show(getParentPane());
                    break;

                case SETTINGS_PIN_PAD:
                    SettingsPinPadActivity.show(getParentPane());
                    break;

                case ABOUT:
                    AboutActivity.show(getParentPane());
                    break;
            }
        }

        // The menu finishes on every navigation event, whether or not the target differs from the
        // origin.
        finish();
    }

    @Override
    protected String getLayoutXml() {
        return "scr_menu";
    }
}
