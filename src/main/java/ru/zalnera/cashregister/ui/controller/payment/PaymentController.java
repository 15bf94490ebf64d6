/*
 * Base for payment screens. It reads the PaymentEvent stored under the bundle key PAYMENT, labels
 * the action button, and routes the button's clicks to handleActionClick. Subclasses override
 * getActionBtnText and handleActionClick. The default handler accepts only a SinglePaymentEvent:
 * it fills the event with the income and charge sums set through the setters and posts it at step
 * PRINT_CHECK.
 */
package ru.zalnera.cashregister.ui.controller.payment;

import io.reactivex.rxjavafx.observables.JavaFxObservable;
import io.reactivex.rxjavafx.schedulers.JavaFxScheduler;
import io.reactivex.schedulers.Schedulers;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import org.jetbrains.annotations.NotNull;

import ru.zalnera.cashregister.commons.repo.local.model.OperationType;
import ru.zalnera.cashregister.ui.base.Bundle;
import ru.zalnera.cashregister.ui.base.Controller;
import ru.zalnera.cashregister.ui.bus.event.ClientInformationEvent;
import ru.zalnera.cashregister.ui.bus.event.PaymentEvent;
import ru.zalnera.cashregister.ui.bus.event.SinglePaymentEvent;

public class PaymentController extends Controller {

    private PaymentEvent payment;
    @FXML
    private Button actionBtn;
    private long incomeSum;
    private long chargeSum;

    @Override
    public void onCreate(@NotNull Bundle bundle) {
        super.onCreate(bundle);
        payment = (PaymentEvent) bundle.getSerializable("PAYMENT");
        // Without a PAYMENT entry, the button gets no text and no click handling, and getPayment
        // returns null.
        if (payment == null) {
            return;
        }

        actionBtn.setText(getActionBtnText(payment));
        // Clicks are subscribed on the io scheduler but observed on the JavaFX platform thread, so
        // handleActionClick runs on the UI thread and may touch controls.
        watch(JavaFxObservable.eventsOf(actionBtn, ActionEvent.ACTION)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.platform())
                .subscribe(v -> handleActionClick(), e -> { throw new RuntimeException(e); }));
    }

    protected String getActionBtnText(PaymentEvent payment){
        if (payment.check.operationType == OperationType.PAYMENT) {
            return "ОПЛАТИТЬ";
        } else if (payment.check.operationType == OperationType.REFUND) {
            return "ВЕРНУТЬ";
        }

        // Operation types other than payment and refund get an empty label.
        return "";
    }

    protected void handleActionClick() {
        // Handle business logic. Like dispatch events.
        if (!(payment instanceof SinglePaymentEvent)) {
            throw new UnsupportedOperationException("Subclass and override handleActionClick() for " +
                    payment.getClass().getSimpleName());
        }

        // Update Payment event
        final SinglePaymentEvent spe = (SinglePaymentEvent) payment;
        spe.setStep(PaymentEvent.UiStep.PRINT_CHECK);
        spe.setIncome(incomeSum);
        spe.setCharge(chargeSum);

        // Send message to a listener
        getBus().post(payment);
    }

    // refreshUserContacts to be fully removed.
    @Deprecated
    protected void refreshUserContacts(ClientInformationEvent event) {
        // Keeps at most one contact: null clears both, a phone event sets the phone and clears the
        // email, and any other event sets the email and clears the phone.
        if (event == null) {
            payment.check.setClientPhoneNumber(null);
            payment.check.setClientEmailAddress(null);
        } else if (event.isPhone()) {
            payment.check.setClientPhoneNumber(event.getUserData());
            payment.check.setClientEmailAddress(null);
        } else {
            payment.check.setClientEmailAddress(event.getUserData());
            payment.check.setClientPhoneNumber(null);
        }
    }

    public void setIncomeSum(long incomeSum) {
        this.incomeSum = incomeSum;
    }

    public long getIncomeSum() {
        return incomeSum;
    }

    public void setChargeSum(long chargeSum) {
        this.chargeSum = chargeSum;
    }

    public long getChargeSum() {
        return chargeSum;
    }

    public Button getActionBtn() {
        return actionBtn;
    }

    protected PaymentEvent getPayment() {
        return payment;
    }

    // getUserInformation to be fully removed.
    @Deprecated
    protected Bundle getUserInformation() {
        // isPhone is true exactly when a phone number is set on the check.
        return new Bundle()
                .putBoolean("isPhone", getPayment().check.getClientPhoneNumber() != null)
                .putSerializable("userPhone", getPayment().check.getClientPhoneNumber())
                .putSerializable("userEmail", getPayment().check.getClientEmailAddress());
    }
}
