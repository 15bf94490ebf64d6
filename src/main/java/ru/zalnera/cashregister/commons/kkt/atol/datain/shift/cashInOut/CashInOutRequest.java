/*
 * A cash-in or cash-out request carrying a type string, an amount and an operator, written by Gson
 * under those key names. Instances come from newInstance, whose Builder accepts the three values
 * in any order through FinalStep and copies them onto a fresh object in build. Unlike the
 * non-fiscal request, this class also exposes a getter and setter for operator.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.shift.cashInOut;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Operator;

public class CashInOutRequest {

    @SerializedName("type")
    private String type;

    /**
     * A double, so the amount is written as a JSON number and keeps binary floating-point
     * rounding. For example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    @SerializedName("cashSum")
    private double cashSum;

    @SerializedName("operator")
    private Operator operator;

    private CashInOutRequest() {
    }

    /**
     * Returns a new Builder on every call; the FinalStep type lets callers chain the setters and
     * build straight away.
     */
    public static FinalStep newInstance() {
        return new CashInOutRequest.Builder();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCashSum(double cashSum) {
        this.cashSum = cashSum;
    }

    public double getCashSum() {
        return cashSum;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public Operator getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("CashInOutResponse{")
                .append("type = '" + type + '\'')
                .append(",cashSum = '" + cashSum + '\'')
                .append(",operator = '" + operator + '\'')
                .append("}")
                .toString();
    }

    private static final class Builder implements CashInOutRequest.FinalStep {
        private String type;
        /**
         * Starts at 0.0, so a request built without calling cashSum still serializes an amount of
         * 0.0.
         */
        private double cashSum;
        private Operator operator;

        @Override
        public CashInOutRequest.FinalStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public CashInOutRequest.FinalStep cashSum(double cashSum) {
            this.cashSum = cashSum;
            return this;
        }

        @Override
        public CashInOutRequest.FinalStep operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        /**
         * Copies the builder's values at the moment of the call; a type or operator never set
         * stays null and is left out of Gson output by default.
         */
        @Override
        public CashInOutRequest build() {
            CashInOutRequest theObject = new CashInOutRequest();
            theObject.type = type;
            theObject.cashSum = cashSum;
            theObject.operator = operator;
            return theObject;
        }
    }

    /**
     * Despite the name, this is the only step: every setter and build are available from the first
     * call on.
     */
    public interface FinalStep {
        CashInOutRequest build();
        CashInOutRequest.FinalStep type(String type);
        CashInOutRequest.FinalStep cashSum(double cashSum);
        CashInOutRequest.FinalStep operator(Operator operator);
    }
}
