/*
 * Simulates a pinpad without hardware: every money operation completes after a five-second delay
 * with a demo slip, except a payment of exactly AUTH_ERROR_SUM, which fails with AUTH_ERROR.
 * Successful payments are recorded by a random rrnLink in a static map shared by all instances,
 * and cancelPayment consults it only to choose the operation label on the slip.
 */
package ru.zalnera.cashregister.commons.pinpad.test;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.joda.time.LocalDateTime;

import ru.zalnera.cashregister.commons.pinpad.Pinpad;
import ru.zalnera.cashregister.commons.pinpad.model.CardPaymentId;
import ru.zalnera.cashregister.commons.pinpad.model.PaymentResult;
import ru.zalnera.cashregister.commons.pinpad.model.PinpadError;
import ru.zalnera.cashregister.commons.pinpad.model.ShiftCloseResult;

public class TestPinpad implements Pinpad {

	public static final String MODEL = "Тестовый пинпад (для ознакомления с функционалом приложения)";
	/**
	 * Equal to 10050000; a payment of exactly this sum takes the authorisation error path.
	 */
	private static final long AUTH_ERROR_SUM = 10_05_00_00;
	/**
	 * Maps each rrnLink to its payment sum; being static, it is shared by all instances, and
	 * nothing shown removes entries.
	 */
	private static final Map<String, Long> payments = new HashMap<>();

	@Override
	public Single<String> getModelName() {
		return Single.just(MODEL);
	}

	@Override
	public Single<String> getProtocolVersion() {
		return null;
	}

	@Override
	public Single<PaymentResult> makePayment(long sum, int currencyIsoCode) {

		PaymentResult result;
		Random r = new Random();
		// The failed payment gets no payment id and an empty slip.
		if (sum == AUTH_ERROR_SUM) {
			result = new PaymentResult(null, Collections.emptyList(), PinpadError.AUTH_ERROR);
		} else {
			// The rrnLink is a random int as text, possibly negative; a repeated value replaces
			// the earlier sum in payments.
			String rrnLink = String.valueOf(r.nextInt());
			payments.put(rrnLink, sum);
			result = new PaymentResult(new CardPaymentId(rrnLink), getSlip(rrnLink, sum, "Платеж"), PinpadError.NO_ERROR);
		}

		// Single.delay by default emits on RxJava's computation scheduler, so subscribers receive
		// the result on that thread.
		return Single.just(result).delay(5, TimeUnit.SECONDS);
	}

	private List<String> getSlip(String rrnLink, long sum, String operation) {
		List<String> slip = new ArrayList<>();
		slip.add("ДЕМО БАНК (ПАО)");
		slip.add("\n");
		slip.add("Терминал: 04206819");
		slip.add(String.format("Операция: %s", operation));
		slip.add(String.format("Дата %s", (new LocalDateTime()).toString("dd.MM.yyyy HH:mm")));
		// format(sum, false) drops a zero fraction and the rouble sign, so 150000 prints as "1
		// 500" and 12345 as "123,45".
		slip.add(String.format("Сумма: %s p.", AmountUtils.format(sum, false)));
		slip.add("Статус: УСПЕШНО");
		slip.add("Код подтверждения: 000000");
		slip.add("Карта: ************7419");
		slip.add("Комиссия картодержателя: 0,00 р.");
		slip.add("Номер операции: 000022");
		slip.add(String.format("RRN: %s", rrnLink));
		slip.add("");
		slip.add("Подпись");
		slip.add("_______________");
		return slip;
	}

	@Override
	public Single<PaymentResult> cancelPayment(long sum, int currencyIsoCode, CardPaymentId cardPaymentId) {
		// cardPaymentId must not be null, since its rrnLink is read straight away.
		Long paymentSum = payments.get(cardPaymentId.rrnLink);
		PaymentResult result;
		// The slip says cancellation only when this rrnLink was paid here with the same sum;
		// otherwise the call still succeeds but the slip says refund.
		if (paymentSum != null && paymentSum == sum) {
			result = new PaymentResult(cardPaymentId, getSlip(cardPaymentId.rrnLink, sum, "Отмена платежа"), PinpadError.NO_ERROR);
		} else {
			result = new PaymentResult(cardPaymentId, getSlip(cardPaymentId.rrnLink, sum, "Возврат платежа"), PinpadError.NO_ERROR);
		}
		return Single.just(result).delay(5, TimeUnit.SECONDS);
	}

	@Override
	public Single<PaymentResult> makeRefund(long sum, int currencyIsoCode, CardPaymentId cardPaymentId) {
		// Always succeeds without checking payments and echoes the given id back.
		return Single.just(new PaymentResult(cardPaymentId, getSlip(cardPaymentId.rrnLink, sum, "Возврат платежа"), PinpadError.NO_ERROR))
				.delay(5, TimeUnit.SECONDS);
	}

	@Override
	public Single<Boolean> isOnline() {
		return Single.just(true);
	}

	@Override
	public Single<Boolean> hasSlipPrintSupport() {
		// Reports that this pinpad does not print slips itself.
		return Single.just(false);
	}

	@Override
	public Single<ShiftCloseResult> closeShift() {
		// Returns neither tid nor slip text, only NO_ERROR, after the same five-second delay.
		return Single.just(new ShiftCloseResult(null, null, PinpadError.NO_ERROR)).delay(5, TimeUnit.SECONDS);
	}
}
