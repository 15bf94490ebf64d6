/*
 * Fetches two kinds of payment report through the YandexPayApi client, reading credentials from
 * preferences on every call. Both methods look up the API key and the QR token at call time and
 * get the client from YandexPayClientFactory. They return the client's Single without subscribing,
 * so no request runs until the caller subscribes. getStaticReport also narrows the report by
 * qrTableKey.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.report;

import io.reactivex.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayApi;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.YandexPayClientFactory;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPayS1ReportResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPaySoReportResponse;

public class YandexPayReportRepository {
    private final Logger LOG = LoggerFactory.getLogger(getClass());
    private final PreferencesHelper preferencesHelper = PreferencesHelperProvider.get();

    /**
     * Date bounds pass through unchanged as strings, and the token goes before the API key in the
     * client call.
     */
    public Single<YandexPayS1ReportResponse> getStaticReport(String qrTableKey, String dateBegin, String dateEnd) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();
        LOG.debug("getStaticReport {}, {}, {}", qrTableKey, dateBegin,dateEnd);
        YandexPayApi api = YandexPayClientFactory.getApi();
        return api.getStaticReport(userToken, apiKey, qrTableKey, dateBegin,dateEnd);
    }

    public Single<YandexPaySoReportResponse> getDynamicReport(String dateBegin, String dateEnd) {
        String apiKey = preferencesHelper.getYapayApiKey();
        String userToken = preferencesHelper.getYapayQrToken();
        LOG.debug("getDynamicReport {}, {}", dateBegin,dateEnd);
        YandexPayApi api = YandexPayClientFactory.getApi();
        return api.getDynamicReport(userToken, apiKey, dateBegin,dateEnd);
    }
}
