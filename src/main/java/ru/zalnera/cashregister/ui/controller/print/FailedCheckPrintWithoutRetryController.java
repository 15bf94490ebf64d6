/*
 * Shows the error text of a payment that must not be retried and offers only finish, which clears
 * the error, posts the payment event with the reset step and removes this fragment.
 */
package ru.zalnera.cashregister.ui.controller.print;

import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;

public class FailedCheckPrintWithoutRetryController extends Controller {
    @FXML private Label descView;
    @FXML private Button finishBtn;

    @Override public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        // Without an event no text is shown, and the finish button gets no handler.
        PaymentEvent payment = (PaymentEvent) bundle.getSerializable("PAYMENT");
        if (payment == null) {
            return;
        }

        descView.setText(payment.getErrorDesc());

        watch(JavaFxObservable.eventsOf(finishBtn, ActionEvent.ACTION)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(aLong -> {
                    payment.setErrorDesc("");
                    payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_RESET);
                    getBus().post(payment);
                    getFragmentManager().remove(fragment);
                }, e -> { throw new RuntimeException(e); })
        );
    }
}
