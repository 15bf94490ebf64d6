/*
 * Adds session and client headers to each request passing through this interceptor. The token
 * comes from the cash-register session or the general session, depending on the flag set at
 * construction. For URLs ending in "/sessions", it first refreshes the held entity with pinpad
 * mode and fiscal data from the register. It then saves the entity through the DAO and sends its
 * non-null fields as headers, plus the OS version.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.pinpad.Mode;
import ru.zalnera.cashregister.commons.repo.local.db.dao.CashRegisterModelDao;
import ru.zalnera.cashregister.commons.repo.local.db.model.CashRegisterModelEntity;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;

public class SessionInterceptor implements Interceptor {

    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final PreferencesHelper preferencesHelper;
    /**
     * Kept for the interceptor's lifetime and overwritten on each /sessions request, so every such
     * request reuses the same object. When it is null, no fiscal headers are added.
     */
    private final CashRegisterModelEntity cashRegisterModelEntity;
    /**
     * Chooses the token for X-Session-Id: true takes the cash-register session id, false takes the
     * general session id.
     */
    private final boolean isCashRegisterSession;

    public SessionInterceptor(PreferencesHelper preferencesHelper, CashRegisterModelEntity cashRegisterModelEntity, boolean isCashRegisterSession) {
        this.preferencesHelper = preferencesHelper;
        this.cashRegisterModelEntity = cashRegisterModelEntity;
        this.isCashRegisterSession = isCashRegisterSession;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder requestBuilder = request.newBuilder();

        String sessionToken;
        if (isCashRegisterSession) {
            sessionToken = PreferencesHelperProvider.get().getCashRegisterSessionId();
        } else {
            sessionToken = PreferencesHelperProvider.get().getSessionId();
        }

        String appVersion = PreferencesHelperProvider.get().getAppVersion();

        // A missing value skips its header instead of sending it empty, so with no stored token
        // the request goes out without X-Session-Id.
        if (sessionToken != null) {
            requestBuilder.addHeader("X-Session-Id", sessionToken);
        }

        if (appVersion != null) {
            requestBuilder.addHeader("software-version", appVersion);
        }

        if (request.url().toString().endsWith("/sessions")) {
            try {
                try {
                    int pinpadName = preferencesHelper.getPiPadType();
                    Mode pinpadMode = Mode.getByValue(pinpadName);
                    CashRegisterModel cashRegister = CashRegisterHolder.getInstance2().getCashRegisterModel();
                    if (cashRegisterModelEntity != null) {
                        cashRegisterModelEntity.setPinpad(String.valueOf(pinpadMode));
                        cashRegisterModelEntity.setFnNumber(cashRegister.getFnNumber());
                        cashRegisterModelEntity.setFnDate(cashRegister.getFnDate());
                        cashRegisterModelEntity.setFfdVersion(CashRegisterHolder.getInstance2().getFfdVersion().getFfdName());
                    }
                } catch (CashRegisterException e) {
                    LOG.error(e.getMessage());
                } finally {
                    // Runs even when reading the register throws CashRegisterException. In that
                    // case the DAO receives the entity with whatever values it held before.
                    CashRegisterModelDao.getInstance().setCashRegisterModelEntity(cashRegisterModelEntity);
                }

                // Each header depends only on its own field, so fields left from an earlier
                // request or never set can give a partial set of headers.
                if (cashRegisterModelEntity != null && cashRegisterModelEntity.getFnNumber() != null) {
                    requestBuilder.addHeader("fd_num", cashRegisterModelEntity.getFnNumber());
                }
                if (cashRegisterModelEntity != null && cashRegisterModelEntity.getFnDate() != null) {
                    requestBuilder.addHeader("fd_expire_date", String.valueOf(cashRegisterModelEntity.getFnDate()));
                }
                if (cashRegisterModelEntity != null && cashRegisterModelEntity.getFfdVersion() != null) {
                    requestBuilder.addHeader("ffd_version", cashRegisterModelEntity.getFfdVersion());
                }
                if (cashRegisterModelEntity != null && cashRegisterModelEntity.getPinpad() != null) {
                    requestBuilder.addHeader("pinpad", cashRegisterModelEntity.getPinpad());
                }
            } catch (NullPointerException e) {
                LOG.debug(e.getMessage());
            }
            requestBuilder.addHeader("os_version", PreferencesHelperProvider.get().getOsVersion());
        }
        return chain.proceed(requestBuilder.build());
    }

}
