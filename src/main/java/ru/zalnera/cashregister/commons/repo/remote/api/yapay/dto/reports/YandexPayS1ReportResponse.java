/*
 * Reply of the S1 report call, parsed from JSON into read-only fields. Top-level code, codeError
 * and error describe the outcome. The payload sits under "data" as S1Data, which carries a
 * paymentsNewpay amount and the list of S1Operation entries. Each entry holds an id, time, costs,
 * source, rate, sale token and a returned value.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class YandexPayS1ReportResponse {
    @SerializedName("code")
    private int code;

    /**
     * Stays null when the reply has no "data" object.
     */
    @SerializedName("data")
    private S1Data data;

    /**
     * Boxed, so it is null when absent, unlike code, which falls back to 0.
     */
    @SerializedName("codeError")
    private Integer codeError;

    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    public S1Data getData() {
        return data;
    }

    public Integer getCodeError() {
        return codeError;
    }

    public String getError() {
        return error;
    }


    public static class S1Data {

        @SerializedName("paymentsNewpay")
        private BigDecimal paymentsNewpay;

        @SerializedName("operations")
        private List<S1Operation> operations;

        public BigDecimal getPaymentsNewpay() {
            return paymentsNewpay;
        }

        public List<S1Operation> getOperations() {
            return operations;
        }
    }

    public static class S1Operation {

        @SerializedName("id")
        private long id;

        @SerializedName("datetime")
        private String datetime;

        /**
         * Costs arrive as strings, unlike eqvRate, so callers must parse them before doing
         * arithmetic.
         */
        @SerializedName("start_cost")
        private String startCost;

        @SerializedName("total_cost")
        private String totalCost;

        @SerializedName("source")
        private String source;

        @SerializedName("eqvRate")
        private BigDecimal eqvRate;

        @SerializedName("sale_token")
        private String saleToken;

        /**
         * Kept as the raw int from the reply; its meaning is not decoded here.
         */
        @SerializedName("returned")
        private int returned;

        public long getId() {
            return id;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getStartCost() {
            return startCost;
        }

        public String getTotalCost() {
            return totalCost;
        }

        public String getSource() {
            return source;
        }

        public BigDecimal getEqvRate() {
            return eqvRate;
        }

        public String getSaleToken() {
            return saleToken;
        }

        public int getReturned() {
            return returned;
        }
    }
}
