/*
 * Shows a title from the bundle and, while shown, reacts to two bus events: showErrorMessage puts
 * its String into the error label after splitting long words, and closeDialog finishes the
 * activity the same way the close button does.
 */
package ru.zalnera.cashregister.ui.controller.dialog;

import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.util.TextUtil;

/**
 * Controller of the mark scanning dialog.
 */
public class ScanMarkDialogController extends Controller {

    /**
     * Word length limit passed to TextUtil.splitLongWords so that long error text can wrap in the
     * label.
     */
    private static final int MAX_WORD_LENGTH = 70;

    @FXML
    private Label lblDescription;
    @FXML
    private Label errMessage;

    @Override
    public void onCreate(@NotNull Bundle bundle)
    {
        super.onCreate(bundle);
        lblDescription.setText(bundle.getString("TITLE"));
    }

    @Override
    public void onShow()
    {
        super.onShow();
        // Both subscriptions observe on the JavaFX thread, so control updates run on the
        // application thread whatever thread posts the event.
        watch(getBus().<String>toPlainValueObservable("showErrorMessage")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event -> {
                    errMessage.setText(TextUtil.splitLongWords(event.getValue(), MAX_WORD_LENGTH));
                    errMessage.setVisible(true);
                    }
                ));
        watch(getBus().toPlainObservable("closeDialog")
                .observeOn(JavaFxScheduler.platform())
                .subscribe(event ->
                        closeDialog()
                ));

    }

    public void onCloseButtonClick(ActionEvent actionEvent)
    {
        closeDialog();
    }

    private void closeDialog()
    {
        fragment.getActivity().finish();
    }

}
