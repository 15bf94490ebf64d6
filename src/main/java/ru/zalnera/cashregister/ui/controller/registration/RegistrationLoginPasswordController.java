/*
 * Drives the login and password step of cash register registration. onCreate seeds both fields
 * from the RegistrationModel in the bundle and wires reactive listeners that keep the next button
 * disabled while either field is empty and clear any shown error on each edit. It also reformats
 * phone-like logins when the login field loses focus. onNext, reached from the button or from
 * Enter in any of the three controls, opens a session, logs in, loads the current user, and then
 * either advances with the updated model or shows an error. onBack and resetPasswordClick post
 * navigation events on the bus.
 */
package ru.zalnera.cashregister.ui.controller.registration;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RetrofitException;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.RegistrationBackStepEvent;
import ru.zalnera.cashregister.ui.bus.event.RegistrationNextStepEvent;
import ru.zalnera.cashregister.ui.bus.event.ResetPasswordStartEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;
import ru.zalnera.cashregister.utils.PlainUtils;

public class RegistrationLoginPasswordController extends Controller {

    private static final String ERROR_INCORRECT_LOGIN_PASSWORD = " Ошибка! Неверный логин или пароль";
    private static final String ERROR_NOT_ADMIN = " Ошибка! У Вас недостаточно прав для регистрации кассы";

    private static final String REGEXP_PHONE = "^\\\\+7|([78])?(9\\d{9})$";

    private final Pattern patternPhone = Pattern.compile(REGEXP_PHONE);

    private String phone = "";

    /**
     * Matches an optional 7, +7 or 8 prefix followed by ten digits grouped 3-3-2-2 with optional
     * spaces or dashes; the four capture groups hold the digit blocks used to build the bare
     * login.
     */
    private static final String REGEXP_FORMAT_PHONE = "^(?:\\+?7|8)?\\s?(\\d{3})\\s?(\\d{3})[ -]?(\\d{2})[ -]?(\\d{2})$";

    private final Pattern patternFormatPhone = Pattern.compile(REGEXP_FORMAT_PHONE);

    private String login = "";

    @FXML TextInputView loginView;
    @FXML TextInputView passwordView;
    @FXML Button nextBtn;
    @FXML Label descView;
    @FXML Label errorView;

    private RegistrationModel model;
    /**
     * Guards showError and hideError so each one acts only on a change of state.
     */
    private boolean hasError;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        model = (RegistrationModel) bundle.getSerializable("EXTRA_MODEL");
        loginView.setTitle("Логин");
        loginView.setText(model.getLogin());
        passwordView.setTitle("Пароль");
        passwordView.setText(model.getPassword());

        Observable<String> loginObservable = JavaFxObservable.valuesOf(loginView.getTextProperty());
        Observable<String> passwordObservable = JavaFxObservable.valuesOf(passwordView.getTextProperty());

        // combineLatest fires once both fields have reported a value and then on every edit of
        // either, so any typing clears the error and the button is disabled exactly while a field
        // is empty.
        watch(Observable.combineLatest(loginObservable, passwordObservable,
                (s, s2) -> PlainUtils.isEmpty(s) || PlainUtils.isEmpty(s2))
                .subscribe(isEmpty -> {
                    hideError();
                    nextBtn.setDisable(isEmpty);
                }));

        watch(loginObservable
                .map((s) -> {
                    Matcher matcher = patternPhone.matcher(s);
                    if(matcher.find()) {
                        return matcher.group(2);
                    } else return "";
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(s -> {
                    phone = s;
                }));

        // Enter in either field or on the button submits through the same onNext path as a click.
        loginView.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                onNext();
            }
        });

        passwordView.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                onNext();
            }
        });

        nextBtn.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                onNext();
            }
        });

        // Reformats a phone-like login to the international format when the field loses focus
        loginView.getFocusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Only on focus loss, a login matching the phone pattern is parsed as a Russian
                // number and rewritten in international format, e.g. 8 912 345 67 89 becomes +7
                // 912 345-67-89, which still matches patternFormatPhone.
                if(!newValue){
                    Matcher matcher = patternFormatPhone.matcher(loginView.getText());
                    if(matcher.find()) {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        String localPhone = null;
                        try {
                            localPhone = phoneUtil.format(phoneUtil.parse(loginView.getText(), "RU"),
                                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                        }
                        loginView.setText(localPhone);
                    }
                }
            }
        });

    }

    @Override
    public void onShow() {
        super.onShow();
        hideProgress();

        // The focus request is delayed and then delivered on the JavaFX thread, so it runs after
        // onShow has returned.
        Observable.just(true).delay(100, TimeUnit.MICROSECONDS).observeOn(JavaFxScheduler.platform()).subscribe(aBoolean -> loginView.requestFocus());
    }

    public void onNext() {

        // Repeats the focus-loss reformat so that a login submitted with Enter while the field
        // still has focus is normalized too.
        Matcher matcher = patternFormatPhone.matcher(loginView.getText());
        if(matcher.find()) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String localPhone = null;
            try {
                localPhone = phoneUtil.format(phoneUtil.parse(loginView.getText(), "RU"),
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            loginView.setText(localPhone);
        }

        // A phone-like login is sent as its bare digits
        Matcher matcherFormatPhone = patternFormatPhone.matcher(loginView.getText());
        // Continuing the example, +7 912 345-67-89 yields the groups 912, 345, 67 and 89 and the
        // login 9123456789, without the country code; any other text is sent as typed.
        if(matcherFormatPhone.find()) {
            login = String.format(Locale.getDefault(), "%s%s%s%s",
                    matcherFormatPhone.group(1), matcherFormatPhone.group(2),
                    matcherFormatPhone.group(3), matcherFormatPhone.group(4));
        } else {
            login = loginView.getText();
        }

        // The requests run on the io scheduler, and only the final user or error is handled on the
        // JavaFX thread.
        showProgress();
        watch(ApiHelper.INSTANCE
                .sessions()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(sessionResponse -> sessionResponse.id != null)
                .map(sessionResponse -> sessionResponse.id)
                .flatMap(sessionId -> {
                    // The new session id is stored in preferences before the login call, which
                    // uses the domain from the model, the computed login and the password field's
                    // current text.
                    PreferencesHelperProvider.get().setSessionId(sessionId);
                    return ApiHelper.INSTANCE.login(model.getDomain(), login, passwordView.getText());
                })
                .flatMap(o -> ApiHelper.INSTANCE.sessionMe())
                .map(response -> response.user.id)
                .flatMap(ApiHelper.INSTANCE::getUser)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(user -> {
                    hideProgress();

                            // Registration continues only for a user whose roles include admin;
                            // only then are the login, password and user written into the model,
                            // which travels on with RegistrationNextStepEvent.
                            Set<String> roles = new HashSet<>(Arrays.asList(user.roles));
                            if (roles.contains("admin")) {
                                model.setLogin(login);
                                model.setPassword(passwordView.getText());
                                model.setUser(user);
                                getBus().post(new RegistrationNextStepEvent(model));
                            } else {
                                showError(ERROR_NOT_ADMIN);
                            }
                },
                throwable -> {
                    hideProgress();
                    // Non-HTTP RetrofitException kinds use the exception's network error text; HTTP
                    // errors and any other failure are shown as a wrong login or password.
                    RetrofitException exception = throwable instanceof RetrofitException
                            ? (RetrofitException) throwable : null;
                    if (exception != null && exception.getKind() != RetrofitException.Kind.HTTP) {
                        showError(exception.getNetworkErrorText());
                    } else {
                        showError(ERROR_INCORRECT_LOGIN_PASSWORD);
                    }
                }));
    }

    public void onBack() {
        // The model is posted as is, so the current field texts are not written into it.
        getBus().post(new RegistrationBackStepEvent(model));
    }

    private void showError(String errorDesc) {
        // While an error is already shown, a second call changes nothing, so the first message
        // stays until hideError runs on the next edit.
        if (!hasError) {
            loginView.showError();
            passwordView.showError();
            errorView.setText(errorDesc);
            errorView.setVisible(true);
            descView.setVisible(false);
            hasError = true;
        }
    }

    private void hideError() {
        if (hasError) {
            loginView.clearError();
            passwordView.clearError();
            errorView.setText("");
            errorView.setVisible(false);
            descView.setVisible(true);
            hasError = false;
        }
    }

    public void resetPasswordClick() {
        // Clearing both fields also fires the text listeners, which hide any error and disable the
        // next button before the reset flow starts.
        loginView.setText("");
        passwordView.setText("");
        getBus().post(new ResetPasswordStartEvent());
    }
}
