/*
 * Drives a Yandex Pay QR payment: it checks the remote and local switches, creates the payment
 * through the repository, renders the returned link as a QR raster, polls the operation status and
 * cancels on request. One lazily built instance holds the repository and the preferences.
 * createPayment has to come first, since getOperationResult and cancelPayment read the segment,
 * sale token or table key from its result. Failures reach callers as errors in the Rx streams,
 * mostly YandexPayException.
 */
package ru.zalnera.cashregister.commons.domain.yapay.payment;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.domain.yapay.YandexPayException;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;
import ru.zalnera.cashregister.commons.repo.local.model.check.Check;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayQrTable;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayResultOperationResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.cancel.YandexPayCancelResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.payment.YandexPayPaymentRepository;

public final class YandexPayPaymentInteractor {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Size argument handed to QrGenerator for both static and dynamic codes.
     */
    private static final int QR_BASE_SIZE = 256;

    private final YandexPayPaymentRepository repository;
    private final PreferencesHelper preferencesHelper;

    /**
     * Initialization-on-demand holder: the instance, together with its preferences lookup and
     * repository, is created on the first getInstance call. JVM class initialization makes that
     * creation thread-safe.
     */
    private static class Holder {
        private static final YandexPayPaymentInteractor INSTANCE = new YandexPayPaymentInteractor();
    }

    public static YandexPayPaymentInteractor getInstance() {
        return Holder.INSTANCE;
    }

    private YandexPayPaymentInteractor() {
        preferencesHelper = PreferencesHelperProvider.get();
        repository = new YandexPayPaymentRepository();
    }

    /**
     * простое создание оплаты яндексПэй только С QR
     *
     * @param check - чек
     * @param sum   - сумма к оплате
     * @return YandexPayCreatePaymentResult - результат операции создания (с QR кодом)
     * <p>
     * оплата динамически и статически по заданному в настройках пользователя признаку выбирает нужный метод,
     * но возвращает тот же результат
     */
    public Single<YandexPayCreatePaymentResult> createPayment(Check check, long sum) {
        LOG.debug("YandexPayPaymentInteractor createPayment check = {}, sum={}", check, sum);
        // The remote switch is checked before the local one, so when both are off the caller sees
        // REMOTE_DISABLED.
        if (!preferencesHelper.isYapayRemoteEnabled()) {
            return Single.error(new YandexPayException(YandexPayException.Kind.REMOTE_DISABLED));
        }

        if (!preferencesHelper.isYapayEnabled()) {
            return Single.error(new YandexPayException(YandexPayException.Kind.LOCAL_DISABLED));
        }

        // Any QR type other than STATIC, including null, takes the dynamic branch below.
        YandexPayQrType qrType = preferencesHelper.getYandexPayQrType();
        // A fresh id is made on every call, so a retried createPayment sends a new client
        // transaction.
        String clientTransaction = UUID.randomUUID().toString();
        LOG.debug("YandexPayPaymentInteractor createPayment qrType={}, clientTransaction={}", qrType, clientTransaction);
        if (qrType == YandexPayQrType.STATIC) {
            YandexPayQrTable table = preferencesHelper.getYaPayQrStaticAccount();
            // A missing table, a null key or an empty key all fail with NO_QR_TABLE before any
            // network call.
            if (table != null && table.getKey() != null && !table.getKey().isEmpty()) {
                return repository.createStaticPayment(check, clientTransaction, table.getKey(), sum)
                        .flatMap(response -> {
                            LOG.debug("YandexPayPaymentInteractor createStaticPayment response= {}", response);
                            // A code of 0 is treated as failure. The server's code and text are
                            // wrapped, so getErrorText shows them as "[code] text".
                            if (response.getCode() == 0) {
                                return Single.error(
                                        new YandexPayException(
                                                YandexPayException.Kind.CREATE_FAILED,
                                                response.getCodeError(),
                                                response.getError()
                                        )
                                );
                            } else {
                                // Static payments take the QR content from qrKey, while the
                                // dynamic branch reads qrSbp.
                                String qrUrl = response.getQrKey();
                                if (qrUrl != null && !qrUrl.isEmpty()) {
                                    // The table key comes from the settings read above, so later
                                    // cancellation targets the table this request used.
                                    return generateStaticResult(qrUrl, response.getSaleToken(), clientTransaction, table.getKey());
                                } else {
                                    return Single.error(new YandexPayException(YandexPayException.Kind.QR_URL_FAILED));
                                }
                            }
                        });
            } else {
                return Single.error(new YandexPayException(YandexPayException.Kind.NO_QR_TABLE));
            }
        } else {
            // Dynamic creation needs no table, and its response is checked the same way as the
            // static one.
            return repository.createDynamicPayment(check, clientTransaction, sum)
                    .flatMap(response -> {
                        LOG.debug("YandexPayPaymentInteractor createDynamicPayment response= {}", response);
                        if (response.getCode() == 0) {
                            return Single.error(
                                    new YandexPayException(
                                            YandexPayException.Kind.CREATE_FAILED,
                                            response.getCodeError(),
                                            response.getError()
                                    )
                            );
                        } else {
                            String qrUrl = response.getQrSbp();
                            if (qrUrl != null && !qrUrl.isEmpty()) {
                                return generateDynamicResult(qrUrl, response.getSaleToken(), clientTransaction);
                            } else {
                                return Single.error(new YandexPayException(YandexPayException.Kind.QR_URL_FAILED));
                            }
                        }
                    });
        }
    }

    /**
     * пулинг проверки статуса оплаты
     *
     * @param createPaymentResult - результат операции создания для получения нужных параметров для запроса
     * @param maxAttempts         - кол-во проверок
     * @param periodSec           - период между проверками в секундах
     * @param initialDelay        - стартовая задержка перед проверкой в секундах
     * @return Maybe<YandexPayResultOperationResponse> если Maybe.empty() значит нет успешной (status=1 + result=true) проверки за
     * maxAttempts проверок или маппинг результата если успешная проверка произошла
     *
     * метод проводит операцию пулинга с заданным периодом и количеством запросов и останавливает опрос
     * когда API вернёт success+result или опросы исчерпаются
     * <p>
     * Если сервер вернул неуспешный код, возвращается ошибка запроса
     */
    public Maybe<YandexPayResultOperationResponse> getOperationResult(
            YandexPayCreatePaymentResult createPaymentResult,
            int maxAttempts, long periodSec, long initialDelay) {

        // Segment and token are read once, so every poll in this subscription queries the same
        // operation.
        String segment = createPaymentResult.getSegment().endpoint;
        String saleToken = createPaymentResult.getSaleToken();

        LOG.debug(
                "YandexPayPaymentInteractor getOperationResult segment={} saleToken={} maxAttempts={} periodSec={}",
                segment, saleToken, maxAttempts, periodSec
        );

        // interval fires after initialDelay and then every periodSec seconds, and take caps the
        // ticks at maxAttempts. With initialDelay 2, periodSec 3 and maxAttempts 5, requests go
        // out at about 2, 5, 8, 11 and 14 seconds. With maxAttempts 0 the Maybe completes empty at
        // once. Responses without status 1 and result true are dropped. firstElement emits the
        // first match and disposes the interval; if no match comes within the attempts, the Maybe
        // completes empty.
        return Observable
                .interval(initialDelay, periodSec, TimeUnit.SECONDS)
                .take(maxAttempts)
                .concatMapSingle(tick ->
                        repository.getOperationResult(segment, saleToken)
                                .flatMap(response -> {
                                    LOG.debug("YandexPayPaymentInteractor getOperationResult response= {}", response);
                                    // A code-0 response ends the whole poll with GET_RESULT_FAILED
                                    // instead of moving on to the next tick, and the server's
                                    // error details are dropped. A failed request likewise ends
                                    // the poll.
                                    if (response.getCode() == 0) {
                                        return Single.error(
                                                new YandexPayException(
                                                        YandexPayException.Kind.GET_RESULT_FAILED
                                                )
                                        );
                                    } else {
                                        // возврат ответа
                                        return Single.just(response);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                )
                .filter(response -> response.getStatus() == 1 && response.isResult())
                .firstElement(); // останавливаем опрос после первого успешного ответа
    }

    /**
     * отмена операции после создания
     *
     * @param paymentResult - результат создания операции
     * @return Single(YandexPayCancelResponse) ответ от сервера
     */
    public Single<YandexPayCancelResponse> cancelPayment(YandexPayCreatePaymentResult paymentResult) {
        // Static payments are cancelled by QR table key, and dynamic ones by sale token.
        if (paymentResult.getSegment() == YandexPayCreatePaymentResult.Segment.STATIC) {
            // The cast holds because only StaticResult reports the STATIC segment.
            String qrTableKey = ((YandexPayCreatePaymentResult.StaticResult) paymentResult).getTableKey();
            return repository.cancelStaticPayment(qrTableKey);
        } else if (paymentResult.getSegment() == YandexPayCreatePaymentResult.Segment.DYNAMIC) {
            return repository.cancelDynamicPayment(paymentResult.getSaleToken());
        } else {
            return Single.error(
                    new IllegalArgumentException("Unknown YandexPayPaymentResult type: " + paymentResult.getClass())
            );
        }
    }

    /**
     * The raster is built lazily on the computation scheduler when subscribed. Any exception from
     * the generator is logged and replaced by QR_GENERATE_FAILED, which fromCallable delivers as
     * the Single's error.
     */
    private Single<YandexPayCreatePaymentResult.StaticResult> generateStaticResult(String qrContent, String saleToken, String clientTransaction, String qrTableKey) {
        return Single.<YandexPayCreatePaymentResult.StaticResult>fromCallable(() -> {
            try {
                QrCodeRaster raster = QrGenerator.generate(qrContent, QR_BASE_SIZE);
                return new YandexPayCreatePaymentResult.StaticResult(qrContent, raster, saleToken, clientTransaction, qrTableKey);
            } catch (Exception e) {
                LOG.error("generateStaticResult exception {}", e.getMessage());
                throw new YandexPayException(YandexPayException.Kind.QR_GENERATE_FAILED);
            }
        }).subscribeOn(Schedulers.computation());
    }

    /**
     * Same as the static variant but without a table key. The generator's exception message
     * survives only in the log.
     */
    private Single<YandexPayCreatePaymentResult.DynamicResult> generateDynamicResult(String qrContent, String saleToken, String clientTransaction) {
        return Single.<YandexPayCreatePaymentResult.DynamicResult>fromCallable(() -> {
            try {
                QrCodeRaster raster = QrGenerator.generate(qrContent, QR_BASE_SIZE);
                return new YandexPayCreatePaymentResult.DynamicResult(qrContent, raster, saleToken, clientTransaction);
            } catch (Exception e) {
                LOG.error("generateDynamicResult exception {}", e.getMessage());
                throw new YandexPayException(YandexPayException.Kind.QR_GENERATE_FAILED);
            }
        }).subscribeOn(Schedulers.computation());
    }
}
