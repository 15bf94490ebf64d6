/*
 * Serializable bus event naming a step of the payment UI flow. It carries an optional Check, plus
 * an error description (null at start) and a no-animation flag (false at start) that can be
 * changed after construction.
 */
package ru.zalnera.cashregister.ui.bus.event;

import java.io.Serializable;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;

public class PaymentEvent implements Serializable {

    public enum UiStep {
        MAKE_PAYMENT,
        PRINT_CHECK,
        ON_PAYMENT_SUCCESS,
        ON_PAYMENT_ERROR,
        ON_PAYMENT_ERROR_WITHOUT_RETRY,
        ON_PAYMENT_FINISHED,
        ON_PAYMENT_RESET,
        ON_PAYMENT_PRINT_SECOND_SLIP,
        ON_CARD_PAYMENT_FAILD,
        ON_MIXED_PAYMENT_ERROR
    }

    public final Check check;

    /**
     * Not final, so the step can change after construction through setStep.
     */
    private UiStep step;
    private String errorDesc;
    private boolean noAnimation;

    /**
     * Leaves check null; only subclasses, through the protected constructor, can attach a Check.
     */
    public PaymentEvent(UiStep step) {
        this(step, null);
    }

    protected PaymentEvent(UiStep step, Check check) {
        this.step = step;
        this.check = check;
    }

    public UiStep getStep() {
        return step;
    }

    public void setStep(UiStep step) {
        this.step = step;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public boolean isNoAnimation() {
        return noAnimation;
    }

    public void setNoAnimation(boolean noAnimation) {
        this.noAnimation = noAnimation;
    }

}
