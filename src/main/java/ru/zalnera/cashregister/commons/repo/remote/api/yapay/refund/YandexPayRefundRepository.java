/*
 * Sends refunds for static and dynamic QR payments through the remote payment API. Both methods
 * read the API key and QR token from preferences and decide whether to attach a refund cart. They
 * then convert the sum from hundredths to a decimal cost and pass the body to the same
 * returnOperation call. They differ only in the segment string, "s1" or "so".
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.refund;

import io.reactivex.Single;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.model.check.RefundCheck;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayApi;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayClientFactory;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayUtils;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundCart;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.refund.YandexPayRefundResponse;

public final class YandexPayRefundRepository {
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();

    public Single<YandexPayRefundResponse> returnStaticOperation(String saleToken, RefundCheck check, long sum) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        // The cart is sent only for a partial refund
        YandexPayRefundCart cart = null;
        // Compares the refund sum with the payment document total as plain numbers, so both must
        // be in the same units: a total of 10000 with a sum of 4000 attaches a cart, while a sum
        // of 10000 leaves it null.
        if (sum != check.getPaymentDocument().getTotalAmount()) {
            cart = YandexPayUtils.createYandexPayRefundCartFromCheck(check);
        }
        // Two-decimal scaling: 4000 becomes 40.00.
        BigDecimal cost = BigDecimal.valueOf(sum, 2);
        YandexPayRefundRequest body = new YandexPayRefundRequest(saleToken, cost, cart);

        LOG.debug("returnStaticOperation body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        // The "s1" segment marks a static QR operation.
        return api.returnOperation("s1", userToken, apiKey, body);
    }

    public Single<YandexPayRefundResponse> returnDynamicOperation(String saleToken, RefundCheck check, long sum) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        // The cart is sent only for a partial refund
        YandexPayRefundCart cart = null;
        // Same full-or-partial test as the static refund.
        if (sum != check.getPaymentDocument().getTotalAmount()) {
            cart = YandexPayUtils.createYandexPayRefundCartFromCheck(check);
        }
        BigDecimal cost = BigDecimal.valueOf(sum, 2);
        YandexPayRefundRequest body = new YandexPayRefundRequest(saleToken, cost, cart);

        LOG.debug("returnDynamicOperation body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        // The "so" segment marks a dynamic operation.
        return api.returnOperation("so", userToken, apiKey, body);
    }
}
