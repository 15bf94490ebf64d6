/*
 * Reply of the SO report call, parsed from JSON. Unlike the S1 reply, the operation list sits
 * directly under "operations", with no data wrapper and no aggregate amount. Each SoOperation
 * holds time, source, cost and account cost as strings, plus an eqvRate decimal, the sale token,
 * the client transaction id, a comment and an int status.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.yapay.dto.reports;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class YandexPaySoReportResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("operations")
    private List<SoOperation> operations;

    /**
     * Boxed, so it stays null when absent, while code defaults to 0.
     */
    @SerializedName("codeError")
    private Integer codeError;

    @SerializedName("error")
    private String error;

    public int getCode() {
        return code;
    }

    /**
     * Null when the reply has no "operations" key, so callers should check it before iterating.
     */
    public List<SoOperation> getOperations() {
        return operations;
    }

    public Integer getCodeError() {
        return codeError;
    }

    public String getError() {
        return error;
    }

    public static class SoOperation {

        @SerializedName("datetime")
        private String datetime;

        @SerializedName("source")
        private String source;

        /**
         * Both amounts are strings and need parsing before arithmetic.
         */
        @SerializedName("cost")
        private String cost;

        @SerializedName("account_cost")
        private String accountCost;

        @SerializedName("eqvRate")
        private BigDecimal eqvRate;

        @SerializedName("sale_token")
        private String saleToken;

        @SerializedName("client_transaction")
        private String clientTransaction;

        @SerializedName("comment")
        private String comment;

        /**
         * Primitive int, so a missing status reads as 0.
         */
        @SerializedName("status")
        private int status;

        public String getDatetime() {
            return datetime;
        }

        public String getSource() {
            return source;
        }

        public String getCost() {
            return cost;
        }

        public String getAccountCost() {
            return accountCost;
        }

        public BigDecimal getEqvRate() {
            return eqvRate;
        }

        public String getSaleToken() {
            return saleToken;
        }

        public String getClientTransaction() {
            return clientTransaction;
        }

        public String getComment() {
            return comment;
        }

        public int getStatus() {
            return status;
        }
    }
}
