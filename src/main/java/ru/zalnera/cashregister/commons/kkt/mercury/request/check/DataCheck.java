/*
 * Body of a check request: a document name, a money type, a type code, a sum held as a String and
 * a list of CheckFiscpropsItem entries. Document wraps it under its data key. Unlike the other
 * builders here, DataCheckBuilder keeps its own copies of the field values and creates a DataCheck
 * only inside build.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataCheck {

    @SerializedName("docName")
    private String docName;

    @SerializedName("fiscprops")
    private List<CheckFiscpropsItem> fiscprops;

    @SerializedName("moneyType")
    private int moneyType;

    /**
     * Sent as a JSON string rather than a number, so the caller chooses its text format before
     * setting it.
     */
    @SerializedName("sum")
    private String sum;

    @SerializedName("type")
    private int type;

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocName() {
        return docName;
    }

    public void setFiscprops(List<CheckFiscpropsItem> fiscprops) {
        this.fiscprops = fiscprops;
    }

    public List<CheckFiscpropsItem> getFiscprops() {
        return fiscprops;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getSum() {
        return sum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return
                "DataCheck{" +
                        "docName = '" + docName + '\'' +
                        ",fiscprops = '" + fiscprops + '\'' +
                        ",moneyType = '" + moneyType + '\'' +
                        ",sum = '" + sum + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }

    /**
     * Fields left unset build as null for docName, fiscprops and sum, and as 0 for moneyType and
     * type.
     */
    public static final class DataCheckBuilder {
        private String docName;
        private List<CheckFiscpropsItem> fiscprops;
        private int moneyType;
        private String sum;
        private int type;

        private DataCheckBuilder() {
        }

        public static DataCheckBuilder aDataCheck() {
            return new DataCheckBuilder();
        }

        public DataCheckBuilder withDocName(String docName) {
            this.docName = docName;
            return this;
        }

        public DataCheckBuilder withFiscprops(List<CheckFiscpropsItem> fiscprops) {
            this.fiscprops = fiscprops;
            return this;
        }

        public DataCheckBuilder withMoneyType(int moneyType) {
            this.moneyType = moneyType;
            return this;
        }

        public DataCheckBuilder withSum(String sum) {
            this.sum = sum;
            return this;
        }

        public DataCheckBuilder withType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Returns a second builder with the same values, so a variant can be built without
         * touching this one; the fiscprops list is shared, not copied.
         */
        public DataCheckBuilder but() {
            return aDataCheck().withDocName(docName).withFiscprops(fiscprops).withMoneyType(moneyType).withSum(sum).withType(type);
        }

        /**
         * Each call creates a new DataCheck, so one builder can produce several objects. They all
         * reference the same fiscprops list, and later with calls do not change objects already
         * built.
         */
        public DataCheck build() {
            DataCheck dataCheck = new DataCheck();
            dataCheck.setDocName(docName);
            dataCheck.setFiscprops(fiscprops);
            dataCheck.setMoneyType(moneyType);
            dataCheck.setSum(sum);
            dataCheck.setType(type);
            return dataCheck;
        }
    }
}
