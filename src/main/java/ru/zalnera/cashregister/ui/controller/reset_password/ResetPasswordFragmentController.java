/*
 * First step of password recovery: the user picks login or e-mail with two radio buttons, types
 * the value, and onNext sends a recovery request through ApiHelper. On success it posts
 * ResetPasswordNextStepEvent carrying a ResetPasswordModel, and on failure it shows an error under
 * the input. Typing in the field enables or disables the Next button and clears any shown error.
 * onBack posts the back-step event.
 */
package ru.zalnera.cashregister.ui.controller.reset_password;

import io.reactivex.rxjavafx.observables.JavaFxObservable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.request.RecoveryRequest;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.domain.model.ResetPasswordModel;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordNextStepEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;

/**
 * Контроллер первого шага сброса пароля.
 *
 */

public class ResetPasswordFragmentController extends Controller {

    /**
     * Shown for any failure of the recovery request, whatever the cause.
     */
    private static final String ERROR_INCORRECT_DOMAIN_OR_EMAIL = "ОШИБКА! Неверные данные для восстановления пароля";

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    @FXML TextInputView loginView;
    @FXML RadioButton loginBtn;
    @FXML RadioButton emailBtn;
    @FXML Button nextBtn;
    @FXML Label errorView;
    @FXML Label descView;

    @FXML ToggleGroup toggleGroup;

    /**
     * True from showError until the next text change; hideError checks it so it only touches the
     * views after an error was actually shown.
     */
    private boolean hasError;

    @Override
    public void onCreate(@NotNull Bundle extra) {
        super.onCreate(extra);

        loginView.setTitle("Логин");

        // The group injected from FXML is replaced here by a new one that holds only the two radio
        // buttons.
        toggleGroup = new ToggleGroup();
        loginBtn.setToggleGroup(toggleGroup);
        emailBtn.setToggleGroup(toggleGroup);
        // Switching mode retitles the field and empties it. Emptying the text fires the text
        // subscriptions below, so Next becomes disabled and any error is hidden. Focus is
        // requested through runLater so it runs after the toggle event has been handled.
        toggleGroup.selectedToggleProperty().addListener((ov, oldToggle, newToggle) -> {
            if (toggleGroup.getSelectedToggle()!=null) {
                if (newToggle.equals(loginBtn)) {
                    loginView.setTitle("Логин");
                    loginView.setText("");

                    // при смене радиокнопки переводим фокус на поле ввода
                    Platform.runLater(() -> loginView.requestFocus());
                } else {
                    loginView.setTitle("E-mail");
                    loginView.setText("");

                    // при смене радиокнопки переводим фокус на поле ввода
                    Platform.runLater(() -> loginView.requestFocus());
                }
            }
        });

        // включаем/отключаем кнопку NEXT
        watch(
                JavaFxObservable.valuesOf(loginView.getTextProperty()).map(text -> Strings.isEmpty(text))
                        .subscribe(f -> {
                            // Any edit hides a previous error. Empty text gives true, which
                            // disables Next, so the button is only enabled with a non-empty value.
                            hideError();
                            nextBtn.setDisable(f);
                        })
        );

        // Applies the same enable rule from its own subscription, without touching the error
        // state.
        watch(
                JavaFxObservable.valuesOf(loginView.getTextProperty()).map(text -> Strings.isEmpty(text))
                        .subscribe(f -> {
                            nextBtn.setDisable(f);
                        })
        );
    }

    @Override
    public void onShow() {
        super.onShow();
        loginView.requestFocus();
    }

    // переходим на следующий шаг
    public void onNext() {

        // The domain stored under id 1 supplies the domain name sent in the request.
        Domain domain = DomainDao.getInstance().queryForId(1L);

        // получаем данные
        if (toggleGroup.getSelectedToggle() != null) {
            final ResetPasswordModel resetPasswordModel;
            final RecoveryRequest request;

            // Exactly one of login or e-mail is filled in both the model and the request; the
            // other stays null. With no radio button selected, onNext does nothing.
            if (toggleGroup.getSelectedToggle().equals(loginBtn)) {
                // восстановление по логину
                resetPasswordModel = new ResetPasswordModel(loginView.getText(), null);
                request = new RecoveryRequest(domain.getName(), loginView.getText(), null);
            } else {
                // восстановление по E-mail
                resetPasswordModel =new ResetPasswordModel(null, loginView.getText());
                request = new RecoveryRequest(domain.getName(), null, loginView.getText());
            }
            showProgress();
            // The progress indicator is hidden on both outcomes. The model built above travels in
            // the next-step event, so the following step knows which identifier was used.
            watch(
                    ApiHelper.INSTANCE.resetPassword(request)
                    .subscribe(
                            r -> {
                                hideProgress();
                                // если всё ок, запускаем следующий шаг
                                getBus().post(new ResetPasswordNextStepEvent(resetPasswordModel));
                            },
                            e -> {
                                hideProgress();
                                // иначе показываем сообщение об ошибке
                                showError(ERROR_INCORRECT_DOMAIN_OR_EMAIL);
                                LOG.info("Failed to reset password", e);
                            }
                    )
            );
        }
    }


    private void showError(String error) {
        errorView.setText(error);
        errorView.setVisible(true);
        descView.setVisible(false);
        loginView.showError();
        hasError = true;
    }

    private void hideError() {
        // The guard keeps repeated keystrokes from resetting the views when no error is showing.
        if (hasError) {
            errorView.setText("");
            errorView.setVisible(false);
            descView.setVisible(true);
            loginView.clearError();
            hasError = false;
        }
    }

    // шаг назад
    public void onBack() {
        // Leaves navigation to whoever listens on the bus.
        getBus().post(new ResetPasswordBackStepEvent());
    }
}
