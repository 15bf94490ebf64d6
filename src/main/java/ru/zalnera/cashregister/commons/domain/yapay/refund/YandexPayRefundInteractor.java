/*
 * Refunds a QR payment: it finds the stored QR record for the check's payment document, picks the
 * static or dynamic refund call from that record's QR type, and turns the remote reply into a
 * YandexPayRefundResult. The database lookup runs inside Single.fromCallable, so it happens only
 * when the returned Single is subscribed. A missing record, an empty sale token or an unknown QR
 * type ends the Single with a YandexPayException. A reply with a non-success code is not an error;
 * it becomes a result with success false.
 */
package ru.zalnera.cashregister.commons.domain.yapay.refund;

import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.domain.yapay.YandexPayException;
import ru.zalnera.cashregister.commons.repo.local.db.dao.PaymentQrDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.Document;
import ru.zalnera.cashregister.commons.repo.local.db.model.PaymentQR;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;
import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.refund.YandexPayRefundRepository;

/**
 * Яндекс Оплата интерактор по возврату
 */
public final class YandexPayRefundInteractor {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * One repository serves every refund, because the class is reached only through the single
     * instance.
     */
    private final YandexPayRefundRepository repository = new YandexPayRefundRepository();

    private YandexPayRefundInteractor() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * guarantees it is built only once.
     */
    private static class Holder {
        private static final YandexPayRefundInteractor INSTANCE = new YandexPayRefundInteractor();
    }

    public static YandexPayRefundInteractor getInstance() {
        return YandexPayRefundInteractor.Holder.INSTANCE;
    }

    /**
     * getPaymentDocument runs when the Single is assembled, not when it is subscribed, so a null
     * check throws right away instead of reaching the subscriber.
     */
    public Single<YandexPayRefundResult> refund(RefundCheck check, long sum) {
        Document paymentDocument = check.getPaymentDocument();
        return Single.fromCallable(() -> {
            PaymentQR found = PaymentQrDao.getInstance().findPaymentQrForDocument(paymentDocument);
            if (found == null) {
                // An exception thrown inside fromCallable is delivered as the Single's onError.
                throw new YandexPayException(YandexPayException.Kind.REFUND_SALE_TOKEN_FAIL);
            }
            return found;
        }).flatMap(paymentQR -> {
            LOG.debug("refund check={}", check);
            LOG.debug("refund sum={}", sum);
            LOG.debug("refund paymentQR={}", paymentQR);

            // An empty sale token fails with the same REFUND_SALE_TOKEN_FAIL kind as a missing
            // record.
            if (paymentQR == null || paymentQR.getSaleToken() == null || paymentQR.getSaleToken().isEmpty()) {
                return Single.error(new YandexPayException(YandexPayException.Kind.REFUND_SALE_TOKEN_FAIL));
            }

            Single<YandexPayRefundResponse> call;
            YandexPayQrType qrType = paymentQR.getQrType();
            if (qrType == YandexPayQrType.STATIC) {
                call = repository.returnStaticOperation(paymentQR.getSaleToken(), check, sum);
            } else if (qrType == YandexPayQrType.DYNAMIC) {
                call = repository.returnDynamicOperation(paymentQR.getSaleToken(), check, sum);
            } else {
                return Single.error(new YandexPayException(YandexPayException.Kind.REFUND_QR_TYPE_FAIL));
            }

            return call.map(response -> {
                // Only code 1 counts as success. For example, code 0 with codeError 5 gives the
                // result (false, 5, error text).
                if (response.getCode() == 1) {
                    return new YandexPayRefundResult(true, 0, null);
                } else {
                    return new YandexPayRefundResult(false, response.getCodeError(), response.getError());
                }
            });
        });
    }
}
