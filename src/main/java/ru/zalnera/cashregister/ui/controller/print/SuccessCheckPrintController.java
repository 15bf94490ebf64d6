/*
 * Closes the successful-print screen either two seconds after it is created or when the finish
 * button is pressed, whichever comes first. onCreate reads the payment event from the bundle and
 * starts both subscriptions through watch, and each of them ends in onFinishClick. A refund check
 * posts a close-refund event on the bus. Any other operation type posts the same payment event
 * again, with its step set to the finished step.
 */
package ru.zalnera.cashregister.ui.controller.print;

import io.reactivex.Observable;
import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.PaymentProcessorHolder;
import ru.zalnera.cashregister.commons.data.processor.payment.PaymentProcessor;
import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.RefundActionEvent;

public class SuccessCheckPrintController extends Controller {
    /**
     * Delay before the screen finishes on its own, counted in seconds because it is passed to
     * Observable.timer with TimeUnit.SECONDS.
     */
    private static final int AUTO_CLOSE_TIME = 2; //sec

    private PaymentEvent payment;
    private PaymentProcessor paymentProcessor;
    /**
     * Set by the first onFinishClick call, so the timer and the button together post at most one
     * event; onCreate resets it to false.
     */
    private boolean finished;

    @FXML Button finishBtn;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        // The payment has to be stored under the "PAYMENT" key, because onFinishClick reads
        // payment.check directly.
        payment = (PaymentEvent) bundle.getSerializable("PAYMENT");

        paymentProcessor = PaymentProcessorHolder.get();
        finished = false;

        // Both the timer and the button lead to onFinishClick, which acts only on the first call
        // and ignores any later one.
        watch(Observable.timer(AUTO_CLOSE_TIME, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(
                        aLong -> onFinishClick(),
                        throwable -> { throw new RuntimeException(throwable);}
                ));


        watch(JavaFxObservable.eventsOf(finishBtn, ActionEvent.ACTION)
                .observeOn(JavaFxScheduler.platform())
                .subscribe(
                        aLong -> onFinishClick(),
                        throwable -> { throw new RuntimeException(throwable);}
                ));

    }

    private void onFinishClick() {
        if (finished) {
            return;
        }
        finished = true;
        // The operation type of the printed check decides which event goes out: a refund closes
        // the refund flow, and every other type reports the payment as finished.
        if( payment.check.operationType == OperationType.REFUND ) {
            getBus().post(new RefundActionEvent(RefundActionEvent.UiStep.CLOSE_REFUND));  // closing refund
        } else {
            payment.setStep(PaymentEvent.UiStep.ON_PAYMENT_FINISHED);
            getBus().post(payment);
        }
    }


}
