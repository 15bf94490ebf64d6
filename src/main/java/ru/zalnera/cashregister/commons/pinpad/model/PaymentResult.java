/*
 * Outcome of a pinpad payment, cancellation or refund: the payment id, slip lines and error code
 * are fixed at construction, and an error log may be attached afterwards.
 */
package ru.zalnera.cashregister.commons.pinpad.model;

import java.util.List;

public class PaymentResult {

	private final CardPaymentId paymentId;
	private final List<String> slip;
	private final PinpadError error;
	/**
	 * Not set by the constructor, so it stays null until setErrorLog is called.
	 */
	private List<String> errorLog;

	public PaymentResult(CardPaymentId cardPaymentId, List<String> slip, PinpadError error) {
		this.paymentId = cardPaymentId;
		this.slip = slip;
		this.error = error;
	}

	/**
	 * Returns the CardPaymentId given to the constructor, which TestPinpad leaves null for a
	 * failed payment.
	 */
	public CardPaymentId getPaymentResultId() {
		return paymentId;
	}

	public List<String> getSlip() {
		return slip;
	}

	public PinpadError getError() {
		return error;
	}

	public List<String> getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(List<String> errorLog) {
		this.errorLog = errorLog;
	}

	/**
	 * The error log is left out of this text.
	 */
	@Override
	public String toString() {
		return "PaymentResult{" +
				"paymentResultId=" + paymentId +
				", slip=" + slip +
				", error=" + error +
				'}';
	}
}
