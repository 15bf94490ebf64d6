/*
 * Shows a waiting screen with an indeterminate spinner and a caption from the bundle. When the
 * hosting activity is a LoadingActivity, the caption then follows the text that activity pushes.
 */
package ru.zalnera.cashregister.ui.controller.loading;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.activity.LoadingActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;

public class LoadingController extends Controller {
    public static String EXTRA_TEXT = "EXTRA_TEXT";

    @FXML
    public Label textVal;

    @FXML
    ProgressIndicator progressIndicator;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        // Falls back to the default caption when the bundle has no EXTRA_TEXT entry.
        textVal.setText(bundle.getString(EXTRA_TEXT, "ОЖИДАЙТЕ"));
    }

    @Override
    public void onShow() {
        super.onShow();

        if(fragment.getActivity() instanceof LoadingActivity){
            // Updates are switched to the JavaFX application thread before reaching the label,
            // since JavaFX controls may only be changed there.
            watch(((LoadingActivity) fragment.getActivity()).observeText()
                    .observeOn(JavaFxScheduler.platform())
                    .subscribe(textVal::setText));
        }

    }
}
