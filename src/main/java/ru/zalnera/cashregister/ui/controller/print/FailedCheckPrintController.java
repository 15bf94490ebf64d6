/*
 * Shows why printing failed and lets the cashier finish or retry; both actions update and post the
 * payment event taken from the bundle. Finish clears the error, resets the step and removes this
 * fragment. Retry sets the print step and posts the event, leaving the fragment in place.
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
import ru.zalnera.cashregister.ui.bus.event.MixedPaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;

public class FailedCheckPrintController extends Controller {
    @FXML private Label descView;
    @FXML private Button finishBtn;
    @FXML private Button retryBtn;

    @Override public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);

        PaymentEvent payment = (PaymentEvent) bundle.getSerializable("PAYMENT");
        if (payment == null) {
            return;
        }

        // A mixed payment can't be retried from here, so only finish is offered.
        if(payment instanceof MixedPaymentEvent) {
            retryBtn.setVisible(false);
        }

        descView.setText(payment.getErrorDesc());

        watch(JavaFxObservable.eventsOf(finishBtn, ActionEvent.ACTION)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(aLong -> {
                    payment.setErrorDesc("");
                    payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_RESET);
                    getBus().post(payment);
                    // fragment comes from the base controller; removing it closes this screen
                    // after the reset event has been posted.
                    getFragmentManager().remove(fragment);
                }, e -> { throw new RuntimeException(e); })
        );

        watch(JavaFxObservable.eventsOf(retryBtn, ActionEvent.ACTION)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(aLong -> {
                    payment.setStep(PaymentEvent.UiStep.PRINT_CHECK);
                    getBus().post(payment);
                }, e -> { throw new RuntimeException(e); })
        );
    }
}
