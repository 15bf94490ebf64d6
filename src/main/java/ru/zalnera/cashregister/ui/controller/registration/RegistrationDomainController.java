/*
 * Asks for a group name, verifies it with the server, stores it locally and advances registration.
 * onNext opens a session, saves the session id in preferences, checks the domain, writes a Domain
 * row, and on success posts the model with the name to the next step. Failures show an inline
 * error that replaces the description and link. Editing the text clears the error through
 * hideError, which does nothing when no error is shown. Pressing Enter in the field or on the
 * button also calls onNext.
 */
package ru.zalnera.cashregister.ui.controller.registration;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.db.dao.DomainDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Domain;
import ru.zalnera.cashregister.commons.repo.local.model.RegistrationModel;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;
import ru.zalnera.cashregister.commons.repo.remote.api.RetrofitException;
import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.RegistrationNextStepEvent;
import ru.zalnera.cashregister.ui.widget.controls.textFields.TextInputView;

public class RegistrationDomainController extends Controller {

    /**
     * Shown when the server answers with an HTTP error status.
     */
    private final String ERROR_INCORRECT_DOMAIN = " ОШИБКА! Неверное имя группы";

    @FXML TextInputView domainView;
    @FXML Button nextBtn;
    @FXML Label descView;
    @FXML Hyperlink linkView;
    @FXML Label errorView;

    private RegistrationModel model;
    /**
     * Set by showError and cleared by hideError, so hideError does nothing when no error is shown.
     */
    private boolean hasError;
    private static final Logger LOG = LoggerFactory.getLogger(RegistrationDomainController.class);


    @Override
    public void onCreate(@NotNull Bundle arguments) {
        super.onCreate(arguments);

        model = (RegistrationModel) arguments.getSerializable("EXTRA_MODEL");

        domainView.setTitle("Группа");
        domainView.setText(model.getDomain());

        // The text subscription below also sets this state, from the text present when it
        // subscribes and again on each edit.
        nextBtn.setDisable(true);

        watch(JavaFxObservable
                .valuesOf(domainView.getTextProperty())
                .map(Strings::isEmpty)
                .subscribe(isEmpty -> {
                    // Any edit hides an error shown earlier.
                    hideError();
                    nextBtn.setDisable(isEmpty);
                })
        );

        domainView.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                onNext();
            }
        });

        nextBtn.setOnKeyPressed(ke -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                onNext();
            }
        });
    }

    @Override
    public void onShow() {
        super.onShow();
        // The focus request is delayed and then run on the JavaFX thread, so it takes effect after
        // the screen is shown.
        Observable
                .just(true)
                .delay(100, TimeUnit.MICROSECONDS)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(aBoolean -> domainView.requestFocus());
    }

    public void onNext() {
        // On failure, progress is hidden in the error branch. On success it is left to the next
        // step.
        showProgress();
        // The name is read once here and used for the domain check, the saved row and the error
        // log.
        final String domainName = domainView.getText();

        watch(ApiHelper.INSTANCE.sessions()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .filter(sessionResponse -> sessionResponse.id != null)
                .map(sessionResponse -> sessionResponse.id)
                .flatMap(sessionId -> {
                    PreferencesHelperProvider.get().setSessionId(sessionId);
                    return ApiHelper.INSTANCE.checkDomain(domainName);
                })
                .map(resultResponse -> {
                    final Domain domain = new Domain();
                    // The fixed id 1 makes createOrUpdate keep a single domain row, replacing the
                    // name saved before.
                    domain.setId(1L);
                    domain.setName(domainName);
                    DomainDao.getInstance()
                            .getDao()
                            .createOrUpdate(domain);
                    return true;
                })
                .observeOn(JavaFxScheduler.platform())
                .subscribe(o -> {
                    model.setDomain(domainView.getText());
                    getBus().post(new RegistrationNextStepEvent(model));
                }, throwable -> {
                    // Failures other than RetrofitException are logged together with the name;
                    // Retrofit failures are only shown to the user.
                    final RetrofitException exception = throwable instanceof RetrofitException
                            ? (RetrofitException) throwable
                            : null;
                    if (exception == null) {
                        LOG.info("Failed to register domain {}", domainName, throwable);
                    }
                    // An HTTP error status means the server rejected the name. Other Retrofit
                    // kinds show the network error text, and non-network errors show their own
                    // message.
                    Platform.runLater(() -> {
                        // An HTTP error status means the server rejected the group name; other
                        // kinds get the network error text, and non-network errors their message.
                        if (exception == null) {
                            showError(throwable.getLocalizedMessage());
                        } else if (exception.getKind() != RetrofitException.Kind.HTTP) {
                            showError(exception.getNetworkErrorText());
                        } else {
                            showError(ERROR_INCORRECT_DOMAIN);
                        }
                        hideProgress();
                    });
                }));
    }

    private void showError(String error) {
        // The error label takes the place of the description and the link until hideError restores
        // them.
        domainView.showError();
        errorView.setText(error);
        errorView.setVisible(true);
        descView.setVisible(false);
        linkView.setVisible(false);
        hasError = true;
    }

    private void hideError() {
        if (hasError) {
            domainView.clearError();
            errorView.setText("");
            errorView.setVisible(false);
            descView.setVisible(true);
            linkView.setVisible(true);
            hasError = false;
        }
    }

    public void onWeb(ActionEvent actionEvent) {
        // The browser is opened on a separate thread, and the UI thread waits at most two seconds
        // for it.
        final Thread thread = new Thread(() -> {
            final String url = "http://cashdesk-portal.example";
            try {
                java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
            } catch (final Throwable t) {
                LOG.info("Failed to open link {}", url, t);
            }
        });
        thread.start();

        try {
            thread.join(TimeUnit.SECONDS.toMillis(2));
        } catch (final InterruptedException e) {
            LOG.info("Failed to wait for thread termination", e);
        } finally {
            // If the thread is still running after the wait, it is stopped, and any error from
            // stopping it is logged.
            if (thread.isAlive()) {
                try {
                    thread.stop();
                } catch (final Throwable t) {
                    LOG.info("Failed to stop thread after 10 seconds", t);
                }
            }
        }
    }
}
