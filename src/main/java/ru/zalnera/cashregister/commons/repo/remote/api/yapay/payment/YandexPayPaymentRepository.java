/*
 * Starts, polls and cancels QR payments through the remote payment API. Each call reads the API
 * key and QR user token from preferences, builds a request body where needed, logs it at debug
 * level and returns the API's Single without subscribing to it. Static payments are tied to a QR
 * table key and dynamic ones to a sale token. getOperationResult takes the segment name from the
 * caller, so it serves both kinds.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.payment;

import io.reactivex.Single;

import java.math.BigDecimal;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayApi;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayClientFactory;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayUtils;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayCart;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayResultOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPayCancelResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPayS1CancelRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPaySoCancelRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayS1CreateOperationRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPayS1CreateOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPaySoCreateOperationRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.create.YandexPaySoCreateOperationResponse;

public final class YandexPayPaymentRepository {

    /**
     * Per-instance logger named after the runtime class, which is always this final class.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Fetched once when the repository is built; the key and token are reread on every call, so
     * changed settings reach the next request.
     */
    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();

    /**
     * Builds the static-QR body from the check's cart and the sum in hundredths; qrTableKey
     * selects the QR code the payment is bound to.
     */
    public Single<YandexPayS1CreateOperationResponse> createStaticPayment(Check check, String clientTransaction, String qrTableKey, long sum) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        YandexPayCart cart = YandexPayUtils.createYandexPayCartFromCheck(check);
        YandexPayS1CreateOperationRequest body = new YandexPayS1CreateOperationRequest();
        // Treats sum as an unscaled value with two decimals, so 15050 becomes 150.50.
        BigDecimal cost = BigDecimal.valueOf(sum, 2);
        body.setCart(cart);
        body.setKey(qrTableKey);
        body.setCost(cost);
        body.setAnswerVersion("1");
        body.setAnswerUrl("");
        body.setDuration(600);
        body.setClientTransaction(clientTransaction);
        body.setStaff(Collections.emptyList());

        LOG.debug("createStaticPayment body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        // The token comes before the key in every API call here; swapping them would put each
        // value in the other's slot.
        return api.createStaticOperation(userToken, apiKey, body);
    }

    /**
     * Same flow as the static payment but with no QR table key and no staff list; cart and cost
     * are built the same way, so sum 999 becomes 9.99.
     */
    public Single<YandexPaySoCreateOperationResponse> createDynamicPayment(Check check, String clientTransaction, long sum) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        YandexPayCart cart = YandexPayUtils.createYandexPayCartFromCheck(check);
        YandexPaySoCreateOperationRequest body = new YandexPaySoCreateOperationRequest();
        BigDecimal cost = BigDecimal.valueOf(sum, 2);
        body.setCart(cart);
        body.setCost(cost);
        body.setClientTransaction(clientTransaction);
        body.setDuration(600);
        body.setAnswerUrl("");
        body.setAnswerVersion("1");

        LOG.debug("createDynamicPayment body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        return api.createDynamicOperation(userToken, apiKey, body);
    }

    /**
     * Passes segment and saleToken through unchanged; the refund repository uses "s1" for static
     * operations and "so" for dynamic ones.
     */
    public Single<YandexPayResultOperationResponse> getOperationResult(String segment, String saleToken) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        YandexPayApi api = YandexPayClientFactory.getApi();
        LOG.debug("YandexPayPaymentRepository getOperationResult");
        return api.getOperationResult(segment, saleToken, userToken, apiKey);
    }

    /**
     * Static payments are cancelled by QR table key, not by sale token.
     */
    public Single<YandexPayCancelResponse> cancelStaticPayment(String qrTableKey) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        YandexPayS1CancelRequest body = new YandexPayS1CancelRequest(qrTableKey);
        LOG.debug("cancelStaticPayment body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        return api.cancelStaticOperation(userToken, apiKey, body);
    }

    /**
     * Dynamic payments are cancelled by the operation's sale token.
     */
    public Single<YandexPayCancelResponse> cancelDynamicPayment(String saleToken) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();

        YandexPaySoCancelRequest body = new YandexPaySoCancelRequest(saleToken);
        LOG.debug("cancelDynamicPayment body={}", body);

        YandexPayApi api = YandexPayClientFactory.getApi();
        return api.cancelDynamicOperation(userToken, apiKey, body);
    }
}
