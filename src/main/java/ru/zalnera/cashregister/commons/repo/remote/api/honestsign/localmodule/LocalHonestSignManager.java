/*
 * Exposes the local marking module as Rx streams: a status-driven initialization flow, a retried
 * init call, and a check of one code that is turned into a checkout event. All network calls go
 * through the LocalModuleGateway owned by this instance. initIfNeeded reads the status first and
 * calls init only when the module is not READY, reporting progress as InitLocalHonestSignEvent
 * values. checkCis reduces the gateway's common check response to a success, a block or an error.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.CheckCisEvent;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalHonestSignEvent;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.InitLocalModuleRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCheckResult;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleCodeInfo;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleOperationMode;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleStatus;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.LocalModuleStatusResponse;

public class LocalHonestSignManager {

    private static final Logger LOG = LoggerFactory.getLogger(LocalHonestSignManager.class.getSimpleName());

    /**
     * Created with the manager, so each manager keeps one gateway and its HTTP clients for its
     * whole life.
     */
    private final LocalModuleGateway localModuleGateway = new LocalModuleGateway();

    public Observable<InitLocalHonestSignEvent> initIfNeeded() {
        LOG.debug("initIfNeeded");

        // defer fetches the status at subscription time, so every subscriber gets a fresh read
        // rather than one captured when the method was called. Errors from getStatus or init are
        // not caught here and reach the subscriber as onError.
        return Observable.defer(() -> getStatus()
                .flatMapObservable(status -> {
                    LOG.debug("get status {}", status);
                    LocalModuleStatus localModuleStatus = LocalModuleStatus.from(status.statusRaw);
                    LOG.debug("localModuleStatus {}", localModuleStatus);
                    // Any status value other than READY leads to an init attempt.
                    boolean needsInit = localModuleStatus != LocalModuleStatus.READY;
                    if (needsInit) {
                        // The init request carries the key stored as the Honest Sign header in
                        // preferences, and that key is read only when init is needed.
                        String apiKey = PreferencesHelperProvider.get()
                                .getHonestSignHeader();
                        InitLocalModuleRequest request = new InitLocalModuleRequest(apiKey);
                        // On this branch subscribers see Loading first, then one Done or Error
                        // once init completes.
                        return init(request)
                                .flatMapObservable(response -> {
                                    LOG.debug("init call get response {}, {}", response, response.code());
                                    // Only an exact 200 counts as success. With a Response
                                    // wrapper, other statuses arrive as values rather than errors,
                                    // so they become an Error event here and are not retried by
                                    // init.
                                    if (response.code() == 200) {
                                        return Observable.just(new InitLocalHonestSignEvent.Done());
                                    } else {
                                        return Observable.just(new InitLocalHonestSignEvent.Error(
                                            "Ошибка при инициализации ЛМ. Перезагрузите кассу и введите токен вновь.", false));
                                    }
                                })
                                .startWith(new InitLocalHonestSignEvent.Loading());
                    } else {
                        // A module that is already READY gives a lone Done with no Loading before
                        // it, so consumers must not expect Loading before every Done.
                        return Observable.just(new InitLocalHonestSignEvent.Done());
                    }
                })
        );
    }

    /**
     * Only errors signalled by the gateway Single are retried; a completed Response is passed
     * through whatever its status code.
     */
    public Single<Response<Void>> init(final InitLocalModuleRequest request) {
        LOG.debug("init call");
        return  localModuleGateway.init(request)
                .retryWhen(errors -> errors
                        .zipWith(Flowable.range(1, 3), (err, attempt) -> {
                            LOG.debug("init call error attempt {}", attempt);
                            if (attempt < 3) {
                                return attempt;
                            } else {
                                throw new IllegalStateException("Неизвестная ошибка инициализации");
                            }
                        })
                        .flatMap(attempt -> Flowable.timer(1, TimeUnit.SECONDS)));
    }

    /**
     * Only the first result and its first code are examined, and further entries are ignored. A
     * null or empty results or codes list yields Error with code -1, a blocked code yields
     * BlockedByOGV, and anything else yields Success.
     */
    public Single<CheckCisEvent> checkCis(final String cis) {
        return localModuleGateway.check(cis)
                .map(response -> {
                    if (response.results == null || response.results.isEmpty()) {
                        return new CheckCisEvent.Error(-1, "Ответ ЛМ ЧЗ не содержит кодов");
                    }
                    LocalModuleCheckResult result = response.results.get(0);
                    if (result.codes == null || result.codes.isEmpty()) {
                        return new CheckCisEvent.Error(-1, "Ответ ЛМ ЧЗ не содержит кодов");
                    }
                    LocalModuleCodeInfo codeInfo = result.codes.get(0);
                    if (codeInfo.isBlocked) {
                        return new CheckCisEvent.BlockedByOGV();
                    }
                    String tag1265;
                    // An empty inst counts as missing, so Ver appears only next to a non-empty
                    // Inst. For example, reqId abc and reqTimestamp 12345 give
                    // UUID=abc&Time=12345, and adding inst x with version 2 gives
                    // UUID=abc&Time=12345&Inst=x&Ver=2.
                    if (result.inst == null || result.inst.isEmpty()) {
                        tag1265 = String.format(Locale.getDefault(),
                                "UUID=%s&Time=%d",
                                result.reqId,
                                result.reqTimestamp
                        );
                    } else {
                        tag1265 = String.format(Locale.getDefault(),
                                "UUID=%s&Time=%d&Inst=%s&Ver=%s",
                                result.reqId,
                                result.reqTimestamp,
                                result.inst,
                                result.version
                        );
                    }
                    // mrp is taken from the first code of the first result.
                    return new CheckCisEvent.Success(tag1265, codeInfo.mrp);
                });
    }

    /**
     * The API version behind this call is chosen inside the gateway each time it is called.
     */
    public Single<LocalModuleStatusResponse> getStatus() {
        LOG.debug("getStatus call");
        return localModuleGateway.getStatus();
    }

    private Observable<InitLocalHonestSignEvent> waitUntilReady() {
        return Observable
                .interval(0, 5, TimeUnit.SECONDS)
                .flatMapSingle(tick -> getStatus())
                .flatMap(statusResponse -> {
                    LocalModuleStatus newStatus = LocalModuleStatus.from(statusResponse.statusRaw);
                    LocalModuleOperationMode operationMode = LocalModuleOperationMode.from(statusResponse.operationModeRaw);
                    if (operationMode == LocalModuleOperationMode.SERVICE) {
                        return Observable.just(
                                new InitLocalHonestSignEvent.Error(
                                        "Локальный модуль ЧЗ находится в режиме обслуживания. Проверка КМ осуществляется только в онлайн режиме",
                                        false
                                )
                        );
                    }
                    if (newStatus == LocalModuleStatus.READY) {
                        return Observable.just(new InitLocalHonestSignEvent.Done());
                    }
                    return Observable.empty();
                })
                .take(1)
                .onErrorReturn(error -> {
                    LOG.error("initLocalHonest exception {}", error.getMessage());
                    return new InitLocalHonestSignEvent.Error("Ошибка при инициализации ЛМ. Перезагрузите кассу и введите токен вновь.", false);
                });
    }
}
