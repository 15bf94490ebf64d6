/*
 * Immutable outcome of applying a cashier-chosen amount discount. Because the constructor is
 * private, results are built only through the success and failure factories. A success carries
 * both the requested amount and the applied amount, which may differ. A failure carries the
 * requested amount, a non-SUCCESS status naming the reason, and an applied amount of zero.
 */
package ru.zalnera.cashregister.commons.data.processor.payment;

/**
 * Result of applying a cashier selected amount discount
 */
public final class CashierDiscountApplyResult {
    
    public enum Status {
        SUCCESS,
        INVALID_OPERATION,
        DISCOUNT_NOT_FOUND,
        INVALID_DISCOUNT_TYPE,
        NEGATIVE_AMOUNT,
        AMOUNT_EXCEEDS_MAXIMUM,
        INVALID_SELECTION
    }
    
    private final Status status;
    private final long requestedAmount;
    private final long appliedAmount;
    
    private CashierDiscountApplyResult(Status status, long requestedAmount, long appliedAmount) {
        this.status = status;
        this.requestedAmount = requestedAmount;
        this.appliedAmount = appliedAmount;
    }
    
    /**
     * Creates a successful result
     */
    public static CashierDiscountApplyResult success(long requestedAmount, long appliedAmount) {
        return new CashierDiscountApplyResult(Status.SUCCESS, requestedAmount, appliedAmount);
    }
    
    /**
     * Creates a failure result
     */
    public static CashierDiscountApplyResult failure(Status status, long requestedAmount) {
        // Keeps SUCCESS reachable only through success(), so the status alone decides isSuccessful
        // and a failure can never report success.
        if (status == Status.SUCCESS) {
            throw new IllegalArgumentException("Failure status must not be SUCCESS");
        }
        // Nothing was applied on failure, so the applied amount is fixed at zero whatever was
        // requested.
        return new CashierDiscountApplyResult(status, requestedAmount, 0L);
    }
    
    public Status getStatus() {
        return status;
    }
    
    /**
     * The amount that was requested to be allocated
     */
    public long getRequestedAmount() {
        return requestedAmount;
    }
    
    /**
     * The amount that was actually applied as discount
     */
    public long getAppliedAmount() {
        return appliedAmount;
    }
    
    public boolean isSuccessful() {
        return status == Status.SUCCESS;
    }
}
