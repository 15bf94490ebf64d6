/*
 * Builds a payment report for a date range. It reads the configured QR type from preferences and
 * calls either the static report, which is keyed by the stored QR table, or the dynamic report. It
 * then folds the returned operations into a YandexPayReport. Both branches treat response code 0
 * as failure and error the Single with REPORT_FAILED. Costs are summed as BigDecimal by source,
 * and a cost that cannot be parsed is logged and skipped.
 */
package ru.zalnera.cashregister.commons.domain.yapay.report;

import io.reactivex.Single;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import ru.zalnera.cashregister.commons.domain.yapay.YandexPayException;
import ru.zalnera.cashregister.commons.repo.local.model.YandexPayQrType;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelper;
import ru.zalnera.cashregister.commons.repo.local.prefs.PreferencesHelperProvider;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.YandexPayQrTable;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPayS1ReportResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports.YandexPaySoReportResponse;
import ru.zalnera.cashregister.commons.repo.remote.api.yapay.report.YandexPayReportRepository;

/**
 * Яндекс Оплата отчет
 */
public class YandexPayReportInteractor {

    private final Logger LOG = LoggerFactory.getLogger(getClass());

    private final PreferencesHelper preferencesHelper;
    private final YandexPayReportRepository repository;

    /**
     * Both range bounds are sent as text with date and time to whole seconds, so the end bound
     * stops at the last full second of the day.
     */
    private final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Sources are matched exactly. An operation with any other source counts in totalOperations
     * but adds to neither sum.
     */
    private final String SOURCE_PAYMENT = "payment";
    private final String SOURCE_REFUND = "refund";

    /**
     * The preferences helper is fetched once here. The QR type and table are still read from it on
     * every loadReport call.
     */
    private YandexPayReportInteractor() {
        preferencesHelper = PreferencesHelperProvider.get();
        repository = new YandexPayReportRepository();
    }

    private static class Holder {
        private static final YandexPayReportInteractor INSTANCE = new YandexPayReportInteractor();
    }

    public static YandexPayReportInteractor getInstance() {
        return YandexPayReportInteractor.Holder.INSTANCE;
    }

    /**
     * The range covers both end days: start is 00:00:00 of dateBegin and end is 23:59:59 of
     * dateEnd.
     */
    public Single<YandexPayReport> loadReport(LocalDate dateBegin, LocalDate dateEnd) {
        String start = dateBegin.atStartOfDay().format(DATE_TIME_FORMATTER);
        String end = dateEnd.atTime(23,59,59).format(DATE_TIME_FORMATTER);

        // Any QR type other than STATIC, including null, takes the dynamic branch.
        YandexPayQrType qrType = preferencesHelper.getYandexPayQrType();
        if (qrType == YandexPayQrType.STATIC) {
            YandexPayQrTable table = preferencesHelper.getYaPayQrStaticAccount();
            // Without a non-empty table key, the Single fails with NO_QR_TABLE and no network call
            // is made.
            if (table != null && table.getKey() != null && !table.getKey().isEmpty()) {
                String qrTableKey = table.getKey();
                return repository.getStaticReport(qrTableKey, start, end).flatMap(response -> {
                    // Only code 0 is treated as failure; any other code goes on to aggregation.
                    if (response.getCode() == 0) {
                        return Single.error(new YandexPayException(YandexPayException.Kind.REPORT_FAILED));
                    }
                    BigDecimal sum = BigDecimal.ZERO;
                    BigDecimal sumRefund = BigDecimal.ZERO;
                    int totalOperations = 0;
                    if (response.getData() != null && response.getData().getOperations() != null) {
                        // The count covers every entry, including those with a null or unparseable
                        // cost or an unknown source.
                        totalOperations = response.getData().getOperations().size();
                        for (YandexPayS1ReportResponse.S1Operation operation : response.getData().getOperations()) {
                            if (operation.getTotalCost() != null) {
                                try {
                                    // The cost string is parsed as an exact decimal. A
                                    // NumberFormatException skips only this entry.
                                    BigDecimal d = new BigDecimal(operation.getTotalCost());
                                    if (operation.getSource().equals(SOURCE_PAYMENT)) {
                                        sum = sum.add(d);
                                    } else if (operation.getSource().equals(SOURCE_REFUND)) {
                                        // Refunds are subtracted from zero, so costs "100.00" and
                                        // "25.50" give -125.50.
                                        sumRefund = sumRefund.subtract(d);
                                    }
                                } catch (NumberFormatException e) {
                                    LOG.warn("loadStaticReport warn {}", e.getMessage());
                                }
                            }
                        }
                    }
                    return Single.just(new YandexPayReport(sum, totalOperations, sumRefund));
                });
            } else {
                return Single.error(new YandexPayException(YandexPayException.Kind.NO_QR_TABLE));
            }
        } else { // dynamic
            // The dynamic report needs no table key and aggregates the cost field of each
            // SoOperation the same way.
            return repository.getDynamicReport(start, end).flatMap(response -> {
                if (response.getCode() == 0) {
                    return Single.error(new YandexPayException(YandexPayException.Kind.REPORT_FAILED));
                }
                BigDecimal sum = BigDecimal.ZERO;
                BigDecimal sumRefund = BigDecimal.ZERO;
                int totalOperations = 0;
                // A null operation list yields a report of zeros.
                if (response.getOperations() != null) {
                    totalOperations = response.getOperations().size();
                    for (YandexPaySoReportResponse.SoOperation operation : response.getOperations()) {
                        if (operation.getCost() != null) {
                            try {
                                BigDecimal d = new BigDecimal(operation.getCost());
                                if (operation.getSource().equals(SOURCE_PAYMENT)) {
                                    sum = sum.add(d);
                                } else if (operation.getSource().equals(SOURCE_REFUND)) {
                                    sumRefund = sumRefund.subtract(d);
                                }
                            } catch (NumberFormatException e) {
                                LOG.warn("loadDynamicReport warn {}", e.getMessage());
                            }
                        }
                    }
                }
                return Single.just(new YandexPayReport(sum, totalOperations, sumRefund));
            });
        }
    }
}
