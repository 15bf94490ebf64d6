package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Single;

import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.zalnera.cashregister.Config;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto.HonestSignResponseDto;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.entities.CodesEntity;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.exception.MarkingSubscribeError;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.localmodule.models.CheckCisEvent;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCheckRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCheckResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotClientInfo;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCodeCheckResult;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCodeItem;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotCodeRequest;
import ru.zalnera.cashregister.commons.repo.remote.api.honestsign.piot.models.TsPiotInfo;

/**
 * Checks marking codes through the TS PIOT service that runs on the till, and reads its info. A
 * check gives the same events as the local module: Success with tag 1265, BlockedByOGV, or an Error
 * that sends the sale on to the local module. A code the service reports but that may not be sold
 * fails with the MarkingSubscribeError the online check would give.
 */
public class TsPiotManager {

    /**
     * The service is reached on the till itself.
     */
    public static final String BASE_URL = "http://localhost:5996/";

    private static final Logger LOG = LoggerFactory.getLogger(TsPiotManager.class.getSimpleName());

    private final TsPiotApi api;

    public TsPiotManager() {
        this(BASE_URL);
    }

    /**
     * A caller in this package can point the manager at another address.
     */
    TsPiotManager(String baseUrl) {
        // Bodies are not logged, since the request carries the token.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(LOG::debug)
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Each manager builds its own OkHttpClient and API.
        this.api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addInterceptor(logging).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TsPiotApi.class);
    }

    /**
     * Fails with MarkingSubscribeError for a code that may not be sold. Fails with the call's own
     * error when the service cannot be reached or answers non-2xx. Every other outcome arrives as
     * an event.
     */
    public Single<CheckCisEvent> checkCis(final String cis) {
        // Deferred so that the preferences are read on each subscription, not when checkCis is
        // called. A token saved later is therefore picked up on a retry.
        return Single.defer(() -> {
            PreferencesHelper prefs = PreferencesHelperProvider.get();
            // Gson leaves out a null token, so no token is sent while none is saved.
            TsPiotClientInfo clientInfo = new TsPiotClientInfo(Config.APP_NAME, prefs.getAppVersion(), null, prefs.getHonestSignHeader());
            return api.check(new TsPiotCheckRequest(new TsPiotCodeRequest(cis), clientInfo));
        }).map(TsPiotManager::toEvent);
    }

    public Single<TsPiotInfo> getTsPiotInfo() {
        // Not mapped to events, so a failed call fails the Single with the raw error.
        return api.getInfo();
    }

    /**
     * Only the first result and its first code are read, as for the local module.
     */
    private static CheckCisEvent toEvent(TsPiotCheckResponse response) throws MarkingSubscribeError {
        // With neither errorCode nor errorMessage present, the event carries -1 and a fixed
        // message.
        if (response.codesResponse == null || response.codesResponse.isEmpty()) {
            // An error reply carries code and message in place of results.
            return new CheckCisEvent.Error(
                    response.errorCode != null ? response.errorCode : -1,
                    response.errorMessage != null ? response.errorMessage : "Ответ ТС ПИоТ не содержит кодов",
                    true);
        }
        TsPiotCodeCheckResult result = response.codesResponse.get(0);
        if (result.codes == null || result.codes.isEmpty()) {
            // A result without codes passes on the result's own code and description.
            return new CheckCisEvent.Error(result.code, result.description, true);
        }
        TsPiotCodeItem code = result.codes.get(0);
        // Checked before the other rules, so a blocked code gives BlockedByOGV rather than a
        // MarkingSubscribeError.
        if (code.isBlocked) {
            return new CheckCisEvent.BlockedByOGV();
        }
        // The same rules as the online check: found, not sold, valid, not expired, verified,
        // utilised, and realizable or in the gray zone.
        HonestSignResponseDto.checkCodes(CodesEntity.Builder.newBuilder()
                .withFound(code.found)
                .withSold(code.sold)
                .withValid(code.valid)
                .withExpireDate(code.expireDate)
                .withVerified(code.verified)
                .withUtilised(code.utilised)
                .withRealizable(code.realizable)
                .withGrayZone(code.grayZone)
                .withIsBlocked(code.isBlocked)
                .build());
        // Reached only when checkCodes threw nothing. Locale.ROOT keeps the timestamp in ASCII
        // digits whatever the device locale.
        String tag1265;
        if (result.inst == null || result.inst.isEmpty()) {
            // For example, reqId "abc" and reqTimestamp 42 give "UUID=abc&Time=42".
            tag1265 = String.format(Locale.ROOT, "UUID=%s&Time=%d", result.reqId, result.reqTimestamp);
        } else {
            // Inst and Ver are added only when inst is non-empty. A null version prints as "null".
            tag1265 = String.format(Locale.ROOT, "UUID=%s&Time=%d&Inst=%s&Ver=%s",
                    result.reqId, result.reqTimestamp, result.inst, result.version);
        }
        // mrp is passed on exactly as the service sent it.
        return new CheckCisEvent.Success(tag1265, code.mrp);
    }
}
