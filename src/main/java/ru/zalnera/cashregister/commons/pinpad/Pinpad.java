/*
 * Asynchronous contract for a card terminal: every operation returns an RxJava Single, so callers
 * subscribe to get the model, protocol version, online state, or the result of a payment,
 * cancellation, refund or shift close. A payment yields a PaymentResult whose CardPaymentId can
 * later be handed back to cancelPayment or makeRefund.
 */
package ru.zalnera.cashregister.commons.pinpad;

import io.reactivex.Single;

import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.ShiftCloseResult;

public interface Pinpad {
	
	Single<String> getModelName();

	Single<String> getProtocolVersion();

	/**
	 * Оплата картой
	 *
	 * @param sum Сумма в копейках
	 * @param currencyIsoCode Код валюты
	 */
	Single<PaymentResult> makePayment(long sum, int currencyIsoCode);

	/**
	 * Takes the same kopeck sum, currency code and the id returned by an earlier payment.
	 */
	Single<PaymentResult> cancelPayment(long sum, int currencyIsoCode, CardPaymentId paymentId);

	Single<PaymentResult> makeRefund(long sum, int currencyIsoCode, CardPaymentId paymentId);
	
	Single<Boolean> isOnline();

	Single<Boolean> hasSlipPrintSupport();
	
	/**
	 * Completes with a ShiftCloseResult carrying the shift slip lines and an error code.
	 */
	Single<ShiftCloseResult> closeShift();
	
}
