/*
 * Locates a Mercury cash register through its REST API and copies its identity into a shared
 * CashRegisterModel. connect() probes first with the pre-1.2 API and, if that throws for any
 * reason, with the FFD 1.2 API. The probe that succeeds stores its reply in cashBox, sets
 * ffdVersion and fills the model's name, INN, serial, FN number and FN expiry. connect() then
 * builds the network helper for that version, which getMercuryApi returns and refreshCashBox
 * reuses, so refreshCashBox needs a successful connect() first.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.connector;

import com.annimon.stream.Optional;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Response;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.FFD;
import ru.zalnera.cashregister.commons.kkt.IConnector;
import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;
import ru.zalnera.cashregister.commons.kkt.mercury.CashboxBlock;
import ru.zalnera.cashregister.commons.kkt.mercury.MercuryCashRegisterException;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.CashBoxStatusResponse;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus.LifeTime;
import ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox.Cashbox;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.MercuryNetworkHelper;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.helpers.ApiHelperFactory;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.Api;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.MercuryApi;
import ru.zalnera.cashregister.commons.kkt.mercury.restapi.mercury.MercuryApi12;

public class MercuryCashRegisterConnector implements IConnector {
    private static final Logger LOG = LoggerFactory.getLogger(MercuryCashRegisterConnector.class);

    /**
     * Same object the caller passed in; the handlers write into it, so the caller sees updates
     * without using connect()'s return value.
     */
    private final CashRegisterModel cashRegisterModel;
    private FFD ffdVersion;
    /**
     * Holds either reply type and stays null until a probe fully succeeds, which is what
     * isDeviceConnected reports.
     */
    private CashboxBlock cashBox;
    /**
     * Assigned only at the end of connect(), so it is null before a successful connect.
     */
    private MercuryNetworkHelper<? extends Api> api;

    public MercuryCashRegisterConnector(CashRegisterModel cashRegisterModel) {
        this.cashRegisterModel = cashRegisterModel;
    }

    @Override
    public CashRegisterModel connect() throws CashRegisterException {
        // Try the pre-1.2 API first, fall back to the FFD 1.2 API
        try {
            // Any failure here falls through to the FFD 1.2 probe, including a ClassCastException
            // from the cast, an HTTP error or a parse error inside the handler.
            getCashBoxCall((MercuryApi) ApiHelperFactory.create(FFD.FFD_10).getApi());
        } catch (Exception ex) {
            try {
                getCashBoxCall((MercuryApi12) ApiHelperFactory.create(FFD.FFD_12).getApi());
            }catch (Exception e) {
                LOG.debug("MercuryCashRegisterConnector connect ex: {}", e.getMessage());
                // Only this second failure is rethrown and the first probe's exception is
                // discarded; unchecked exceptions leave connect() without being wrapped.
                throw e;
            }
        }

        // Reaching this point means one probe stored a cash box and set ffdVersion.
        api = ApiHelperFactory.create(ffdVersion);

        return cashRegisterModel;
    }

    /**
     * FFD 1.2 probe. Like the pre-1.2 probe, a non-2xx reply throws and leaves cashBox
     * unchanged.
     */
    private void getCashBoxCall(MercuryApi12 mercuryApi) throws MercuryCashRegisterException {
        Call<CashBoxStatusResponse> response = mercuryApi.getCashboxStatus();
        try {
            Response<CashBoxStatusResponse> cashBoxResponse = response.execute();
            if (cashBoxResponse.isSuccessful()) {
                CashBoxStatusResponse cashBoxStatusResponse = cashBoxResponse.body();
                // Only a non-null body with result 0 counts as a found device. The handler runs
                // before cashBox is assigned, so if it throws, cashBox keeps its earlier value.
                if (cashBoxStatusResponse == null || cashBoxStatusResponse.getResult() != 0) {
                    throw new MercuryCashRegisterException(-1, "failed to find cashregister");
                } else {
                    cashBoxHandler(cashBoxStatusResponse);
                    cashBox = cashBoxStatusResponse;
                }
            } else {
                throw new MercuryCashRegisterException(-1, "failed to find cashregister");
            }
        } catch (IOException e) {
            throw new MercuryCashRegisterException(-1, "failed to find cashregister");
        }
    }

    /**
     * Pre-1.2 probe: a reply counts only when both the body and its cashboxStatus are non-null,
     * and any other outcome throws with code -1.
     */
    private void getCashBoxCall(MercuryApi mercuryApi) throws MercuryCashRegisterException {
        Call<Cashbox> response = mercuryApi.getCashboxStatus();
        try {
            Response<Cashbox> cashBoxResponse = response.execute();
            if (cashBoxResponse.isSuccessful()) {
                Cashbox cashbox = cashBoxResponse.body();
                if (cashbox == null || cashbox.getCashboxStatus() == null) {
                    throw new MercuryCashRegisterException(-1, "failed to find cashregister");
                } else {
                    cashBoxHandler(cashbox);
                    cashBox = cashbox;
                }
            } else {
                throw new MercuryCashRegisterException(-1, "failed to find cashregister");
            }
        } catch (IOException e) {
            throw new MercuryCashRegisterException(-1, "failed to find cashregister");
        }
    }

    /**
     * Handles the FFD 1.2 reply. The version comes from the registration block. For model name,
     * INN, FN number and serial, a null reply field keeps the value already in the model.
     */
    private void cashBoxHandler(CashBoxStatusResponse cashBoxStatusResponse) {
        LOG.debug("cashBoxHandler cashBoxStatusResponse {}", cashBoxStatusResponse);
        ffdVersion = FFD.ffdValueOf(cashBoxStatusResponse.getStatus().getReg().getFsFfd());
        cashRegisterModel.setModel(Optional.ofNullable(cashBoxStatusResponse.getStatus().getModel().getModelName())
                .orElse(cashRegisterModel.getModel()));
        cashRegisterModel.setInn(Optional.ofNullable(cashBoxStatusResponse.getStatus().getReg().getOwnerInn())
                .orElse(cashRegisterModel.getInn()));
        cashRegisterModel.setFnNumber(Optional.ofNullable(cashBoxStatusResponse.getStatus().getReg().getFsNumber())
                .orElse(cashRegisterModel.getFnNumber()));
        cashRegisterModel.setSerialNumber(Optional.ofNullable(cashBoxStatusResponse.getStatus().getModel().getSerial())
                .orElse(cashRegisterModel.getSerialNumber()));

        LocalDate localDate = resolveExpiryDate(cashBoxStatusResponse.getStatus().getFs().getLifeTime());

        // Epoch milliseconds at local midnight in the system zone; for example, 2030-01-15 in a
        // UTC+3 zone becomes 2030-01-14T21:00Z.
        long timeInMillis = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        cashRegisterModel.setFnDate(timeInMillis);

    }

    /**
     * Order matters: a plain date such as 2030-01-15 or 2030-01-15+03:00 parses first, then
     * 2030-01-15T10:00+03:00, then 2030-01-15T10:00. A null, empty or unparseable string falls
     * back to expiredDays.
     */
    private LocalDate resolveExpiryDate(LifeTime lifeTime) {
        // Try the expiry date in several ISO formats, then fall back to the remaining days
        final String s = lifeTime.getExpiredDt();

        if (s != null && !s.isEmpty()) {
            LOG.debug("LocalDate.parse(s, DateTimeFormatter.ISO_DATE)");
            try {
                return LocalDate.parse(s, DateTimeFormatter.ISO_DATE);
            } catch (Exception ignored) {
                LOG.debug(ignored.getMessage());
                LOG.debug("LocalDate.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME)");
                try {
                    // Takes the date as written in the string's own offset, without converting to
                    // the system zone, so 2030-01-15T23:30+05:00 yields 2030-01-15.
                    return OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toLocalDate();
                } catch (Exception ignored1) {
                    LOG.debug(ignored1.getMessage());
                    LOG.debug("LocalDate.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME)");
                    try {
                        return LocalDateTime.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME).toLocalDate();
                    } catch (Exception ignored2) {
                        LOG.debug(ignored2.getMessage());
                    }
                }
            }
        }

        int days = lifeTime.getExpiredDays();
        // Counted from today in the system zone: 0 means today and 30 means thirty days from now;
        // only a negative value is rejected.
        if (days >= 0) {
            return LocalDate.now(ZoneId.systemDefault()).plusDays(days);
        } else {
            // This exception is unchecked and not caught by the probe's IOException handler. It
            // aborts the probe, and from the second probe or from refreshCashBox it reaches the
            // caller.
            throw new IllegalStateException("No expiry info: expiredDt are missing/invalid");
        }
    }

    /**
     * Pre-1.2 handler: unlike the FFD 1.2 one, it copies reply fields even when they are null. It
     * parses the expiry only as a plain ISO date such as 2030-01-15; any other format throws, and
     * during connect() that moves on to the FFD 1.2 probe.
     */
    private void cashBoxHandler(Cashbox cashbox) {
        this.ffdVersion = FFD.ffdValueOf(Integer.valueOf(cashbox.getCashboxStatus().getFSfDfVersion()));
        this.cashRegisterModel.setModel(cashbox.getCashboxStatus().getModelstr());
        this.cashRegisterModel.setInn(cashbox.getCashboxStatus().getUserInn());
        this.cashRegisterModel.setSerialNumber(String.valueOf(cashbox.getCashboxStatus().getSerial()));
        this.cashRegisterModel.setFnNumber(cashbox.getCashboxStatus().getFsNumber());
        LocalDate ld = LocalDate.parse(cashbox.getCashboxStatus().getFsStatus().getLifeTime().getExpirationDt());
        LocalDateTime ldt = ld.atStartOfDay();
        // This branch stores epoch milliseconds, like the FFD 1.2 handler.
        // It uses the current offset, not the offset on the expiry date.
        this.cashRegisterModel.setFnDate(ldt.toInstant(OffsetDateTime.now().getOffset()).toEpochMilli());
    }

    /**
     * True once any probe has fully succeeded, or after setCashBox with a non-null value.
     */
    public boolean isDeviceConnected() {
        return cashBox != null;
    }

    public CashRegisterModel getCashRegisterModel() {
        return cashRegisterModel;
    }

    public MercuryNetworkHelper<? extends Api> getMercuryApi() {
        return api;
    }

    public CashboxBlock getCashBox() {
        return cashBox;
    }

    /**
     * Accepts only the pre-1.2 reply type; passing null makes isDeviceConnected return false.
     */
    public void setCashBox(Cashbox cashbox) {
        this.cashBox = cashbox;
    }

    public FFD getFfdVersion() {
        return ffdVersion;
    }

    /**
     * Re-queries status through the helper built in connect(), refreshing cashBox, ffdVersion and
     * the model. A failure throws and leaves cashBox as it was. It reads ffdVersion and api, so
     * connect() must have succeeded first.
     */
    public void refreshCashBox() throws CashRegisterException {
        switch (ffdVersion) {
            case FFD_10:
            case FFD_11:
            case FFD_105:
                getCashBoxCall((MercuryApi) api.getApi());
                break;
            case FFD_12:
                getCashBoxCall((MercuryApi12) api.getApi());
                break;
        }
    }
}
