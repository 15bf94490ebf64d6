/*
 * Final screen of password recovery. It reads the ResetPasswordModel passed in the bundle and
 * tells the user to check their mailbox, naming the address when the model has one. Next posts
 * ResetPasswordNextStepEvent with the same model.
 */
package ru.zalnera.cashregister.ui.controller.reset_password;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.domain.model.ResetPasswordModel;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordNextStepEvent;
import ru.zalnera.cashregister.utils.PlainUtils;

/**
 *
 * Контроллер сброса пароля (успешный шаг).
 *
 */

public class SuccessResetPasswordFragmentController extends Controller {

    public static final String EXTRA_RESET_MODEL = "EXTRA_RESET_MODEL";

    @FXML public Label desc;

    private ResetPasswordModel resetPasswordModel;

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);
        // The caller must put the model under EXTRA_RESET_MODEL; onShow and onNext both depend on
        // it.
        resetPasswordModel = (ResetPasswordModel) extra.getSerializable(EXTRA_RESET_MODEL);
    }

    @Override
    public void onShow() {
        super.onShow();
        // с указанием почтового ящика, если он известен, иначе без него
        if (!PlainUtils.isEmpty(resetPasswordModel.getEmail())) {
            desc.setText("Проверьте почтовый ящик "+ resetPasswordModel.getEmail()+" и найдите письмо c необходимыми данными");
        } else {
            desc.setText("Проверьте ваш почтовый ящик и найдите письмо c необходимыми данными");
        }
    }

    // переходим на следующий шаг
    public void onNext() {
        // The model received from the bundle is passed on unchanged.
        getBus().post(new ResetPasswordNextStepEvent(resetPasswordModel));
    }


}
