/*
 * Two-stage password reset screen. The reset fragment is shown first, and the success fragment
 * follows, fed with the model from the first next event. The second next event, any back event or
 * the close button finishes the activity. The step field counts handled next events.
 */
package ru.zalnera.cashregister.ui.activity;

import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import ru.zalnera.cashregister.domain.model.ResetPasswordModel;
import ru.zalnera.cashregister.ui.base.Activity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Fragment;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordNextStepEvent;
import ru.zalnera.cashregister.ui.widget.controls.CloseButton;

public class ResetPasswordActivity extends Activity {

    /**
     * Number of next events handled: 0 while the reset form is shown, 1 once the success fragment
     * is shown.
     */
    private int step = 0;

    protected ResetPasswordActivity(StackPane parentPane) {
        super(parentPane);
    }

    public static void show(StackPane container) {

        new ResetPasswordActivity(container)
                .performCreate();
    }

    @Override
    public void onShow() {
        super.onShow();

        CloseButton closeBtn = (CloseButton) findNodeById("closeBtn");
        closeBtn.setOnAction(event -> finish());

        showResetFragment();

        // first "next" shows the success screen, the second one closes the activity
        watch(
            getBus()
                .toObservable(ResetPasswordNextStepEvent.class)
                .subscribe(event -> {
                    if(step == 1){
                        finish();
                    } else if(step == 0) {
                        // The success fragment gets the event's model under "EXTRA_RESET_MODEL"
                        // and is added without removing the reset fragment.
                        showSuccessFragment(event.getModel());
                    }

                    // Incremented after the check, so the first event sees 0 and the second sees
                    // 1; at 2 and above an event only increments the count.
                    step++;
                })
        );

        watch(
            getBus()
                .toObservable(ResetPasswordBackStepEvent.class)
                .subscribe(resetPasswordNextStepEvent -> finish())
        );
    }

    private void showResetFragment() {

        getFragmentManager().add(
                new Fragment((Pane) findNodeById("content"), "frag_reset_password")
        );
    }

    private void showSuccessFragment(ResetPasswordModel resetModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_RESET_MODEL", resetModel);

        getFragmentManager().add(
                new Fragment((Pane) findNodeById("content"), "frag_success_reset_password")
                        .putExtras(bundle)
        );
    }

    @Override
    protected String getLayoutXml() {
        return "scr_reset_password";
    }
}
