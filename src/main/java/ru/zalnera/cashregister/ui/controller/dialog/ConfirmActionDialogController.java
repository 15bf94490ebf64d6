package ru.zalnera.cashregister.ui.controller.dialog;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.activity.DialogActivity;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.DialogCloseEvent;
import ru.zalnera.cashregister.utils.PlainUtils;

/**
 * Controller of the confirmation dialog. Results: accept ([DialogCloseEvent.Type.POSITIVE_CLICK]),
 * refuse ([DialogCloseEvent.Type.NEGATIVE_CLICK]) or dismiss ([DialogCloseEvent.Type.DISMISS]).
 */
public final class ConfirmActionDialogController extends Controller {

    /**
     * Bundle key. Contains the dialog title text.
     */
    public static final String DIALOG_TITLE = "DIALOG_TITLE";

    /**
     * Bundle key. May contain the dialog body text. If set to null,
     * some default dialog body will be used.
     */
    public static final String DIALOG_BODY = "DIALOG_BODY";

    /**
     * Bundle key. May contain the negative button text.
     * If null or empty, the negative button will not be shown. */
    public static final String DIALOG_NEGATIVE_BTN = "DIALOG_NEGATIVE_BTN";

    /**
     * Bundle key. May contain the positive button text.
     * If null or empty, the positive button will not be shown. */
    public static final String DIALOG_POSITIVE_BTN = "DIALOG_POSITIVE_BTN";

    @FXML
    private Label lblHeader;
    @FXML
    private Label lblBody;
    @FXML
    private Button negativeBtn;
    @FXML
    private Button positiveBtn;

    /**
     * Kept so the close event hands the caller's original bundle back.
     */
    private Bundle incomeBundle;
    private String title;
    private String body;
    private String negativeBtnText;
    private String positiveBtnText;

    @Override
    public void onCreate(@NotNull Bundle bundle)
    {
        super.onCreate(bundle);
        incomeBundle = bundle;
        title = bundle.getString(DIALOG_TITLE);
        body = bundle.getString(DIALOG_BODY);
        negativeBtnText = bundle.getString(DIALOG_NEGATIVE_BTN);
        positiveBtnText = bundle.getString(DIALOG_POSITIVE_BTN);
    }

    @Override
    public void onShow()
    {
        super.onShow();
        lblHeader.setText(title);
        // Only null triggers the default text. An empty body shows as blank.
        if (body != null) {
            lblBody.setText(body);
        } else {
            lblBody.setText("Вы уверены?");
        }
        // An empty or null text hides the button instead of showing a blank one.
        if (PlainUtils.isEmpty(negativeBtnText)) {
            negativeBtn.setVisible(false);
        } else {
            negativeBtn.setText(negativeBtnText);
        }
        if (PlainUtils.isEmpty(positiveBtnText)) {
            positiveBtn.setVisible(false);
        } else {
            positiveBtn.setText(positiveBtnText);
        }
    }

    public void onCloseButtonClick(ActionEvent actionEvent) throws IOException
    {
        handleClose(DialogCloseEvent.Type.DISMISS);
    }

    public void onNegativeBtnClick(ActionEvent actionEvent) throws IOException
    {
        handleClose(DialogCloseEvent.Type.NEGATIVE_CLICK);
    }

    public void onPositiveBtnClick(ActionEvent actionEvent)
    {
        handleClose(DialogCloseEvent.Type.POSITIVE_CLICK);
    }

    /**
     * Assumes the hosting activity is a DialogActivity. Any other host fails the cast.
     */
    private void handleClose(DialogCloseEvent.Type type)
    {
        DialogActivity dialogActivity = (DialogActivity) fragment.getActivity();
        dialogActivity.setResult(new DialogCloseEvent(type, incomeBundle));
    }
}
