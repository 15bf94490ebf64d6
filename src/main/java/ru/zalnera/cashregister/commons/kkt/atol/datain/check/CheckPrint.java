/*
 * Receipt request serialized by Gson under the @SerializedName keys. Instances come from
 * newInstance(), which hands out a fresh Builder seen through the CheckPrintStep interface;
 * chained calls set values and build() copies every builder field into a new CheckPrint. No step
 * checks or fills in values: unset references stay null and unset booleans stay false. Some fields
 * are public and some private with accessors; taxes and the correction fields have no accessors
 * here, so outside code sets them only through the builder.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

import ru.zalnera.cashregister.commons.kkt.atol.datain.nonfiscal.ItemNonFiscal;

public class CheckPrint {
    @SerializedName("clientInfo")
    public ClientInfo clientInfo;
    @SerializedName("validateMarkingCodes")
    public Boolean validateMarkingCodes;
    @SerializedName("correctionType")
    public String correctionType;
    @SerializedName("correctionBaseDate")
    public String correctionBaseDate;
    @SerializedName("correctionBaseNumber")
    public String correctionBaseNumber;
    @SerializedName("correctionBaseName")
    public String correctionBaseName;
    @SerializedName("operator")
    public Operator operator;
    @SerializedName("items")
    public List<Item> items;
    @SerializedName("total")
    private String total;
    @SerializedName("payments")
    private List<PaymentsItem> payments;
    @SerializedName("taxes")
    private List<Tax> taxes;
    @SerializedName("type")
    private String type;
    @SerializedName("taxationType")
    private String taxationType;
    @SerializedName("ignoreNonFiscalPrintErrors")
    private boolean ignoreNonFiscalPrintErrors;
    @SerializedName("postItems")
    private List<ItemNonFiscal> postItems;
    @SerializedName("preItems")
    private List<ItemNonFiscal> preItems;
    @SerializedName("electronically")
    public boolean electronically;


    /**
     * Private so callers must go through the builder; Gson can still create instances through this
     * no-argument constructor when deserializing.
     */
    private CheckPrint() {
        //use newInstance()
    }

    public List<ItemNonFiscal> getPostItems() {
        return postItems;
    }

    public void setPostItems(List<ItemNonFiscal> postItems) {
        this.postItems = postItems;
    }


    /**
     * Each call returns a new builder, so separate receipts never share builder state.
     */
    public static CheckPrintStep newInstance() {
        return new Builder();
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Accepts only an ArrayList, while the field and the builder take any List.
     */
    public void setItems(final ArrayList<Item> items) {
        this.items = items;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<PaymentsItem> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentsItem> payments) {
        this.payments = payments;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaxationType() {
        return taxationType;
    }

    public void setTaxationType(String taxationType) {
        this.taxationType = taxationType;
    }

    public boolean isIgnoreNonFiscalPrintErrors() {
        return ignoreNonFiscalPrintErrors;
    }

    public void setIgnoreNonFiscalPrintErrors(boolean ignoreNonFiscalPrintErrors) {
        this.ignoreNonFiscalPrintErrors = ignoreNonFiscalPrintErrors;
    }

    public List<ItemNonFiscal> getPreItems() {
        return preItems;
    }

    public void setPreItems(List<ItemNonFiscal> preItems) {
        this.preItems = preItems;
    }

    public Boolean getValidateMarkingCodes() {
        return validateMarkingCodes;
    }

    public void setValidateMarkingCodes(Boolean validateMarkingCodes) {
        this.validateMarkingCodes = validateMarkingCodes;
    }

    /**
     * Reads the same field as isIgnoreNonFiscalPrintErrors.
     */
    public boolean getIgnoreNonFiscalPrintErrors() {
        return ignoreNonFiscalPrintErrors;
    }

    public boolean isElectronically() {
        return electronically;
    }

    public void setElectronically(boolean electronically) {
        this.electronically = electronically;
    }

    @Override
    public String toString() {
        // Lists every field, including taxes and the correction fields that have no getters, in
        // ToStringBuilder's default style.
        return new ToStringBuilder(this)
                .append("clientInfo", clientInfo)
                .append("validateMarkingCodes", validateMarkingCodes)
                .append("correctionType", correctionType)
                .append("correctionBaseDate", correctionBaseDate)
                .append("correctionBaseNumber", correctionBaseNumber)
                .append("correctionBaseName", correctionBaseName)
                .append("operator", operator)
                .append("items", items)
                .append("total", total)
                .append("payments", payments)
                .append("taxes", taxes)
                .append("type", type)
                .append("taxationType", taxationType)
                .append("ignoreNonFiscalPrintErrors", ignoreNonFiscalPrintErrors)
                .append("postItems", postItems)
                .append("preItems", preItems)
                .append("electronically", electronically)
                .toString();
    }

    /**
     * Every setter-style step returns the same builder for chaining. type() and getClientInfo()
     * read values back before build, so code holding only the step can check what was set.
     */
    public interface CheckPrintStep {
        CheckPrint build();

        CheckPrintStep clientInfo(final ClientInfo clientInfo);

        CheckPrintStep validateMarkingCodes(final Boolean validateMarkingCodes);

        CheckPrintStep operator(final Operator operator);

        CheckPrintStep items(final List<Item> items);

        CheckPrintStep total(final String total);

        CheckPrintStep payments(final List<PaymentsItem> payments);

        CheckPrintStep type(final String type);

        CheckPrintStep taxationType(final String taxationType);

        CheckPrintStep ignoreNonFiscalPrintErrors(final boolean ignoreNonFiscalPrintErrors);

        CheckPrintStep correctionType(final String correctionType);

        CheckPrintStep correctionBaseDate(final String correctionBaseDate);

        CheckPrintStep correctionBaseNumber(final String correctionBaseNumber);

        CheckPrintStep correctionBaseName(final String correctionBaseName);

        CheckPrintStep taxes(final List<Tax> taxes);

        CheckPrintStep postItems(final List<ItemNonFiscal> postItems);

        CheckPrintStep preItems(final List<ItemNonFiscal> preItems);

        CheckPrintStep electronically(final boolean electronically);

        String type();

        ClientInfo getClientInfo();
    }

    /**
     * Mirrors the CheckPrint fields one for one; a field added to CheckPrint must also be added
     * here and copied in build, or it stays at its default.
     */
    private static final class Builder implements CheckPrintStep {
        private ClientInfo clientInfo;
        private Operator operator;
        private Boolean validateMarkingCodes;
        private List<Item> items;
        private String total;
        private List<PaymentsItem> payments;
        private List<Tax> taxes;
        private String type;
        private String taxationType;
        private boolean ignoreNonFiscalPrintErrors;
        private String correctionType;
        private String correctionBaseDate;
        private String correctionBaseNumber;
        private String correctionBaseName;
        private List<ItemNonFiscal> postItems;
        private List<ItemNonFiscal> preItems;
        private boolean electronically;

        @Override
        public ClientInfo getClientInfo() {
            return clientInfo;
        }

        @Override
        public CheckPrintStep electronically(boolean electronically) {
            this.electronically = electronically;
            return this;
        }

        @Override
        public CheckPrintStep clientInfo(final ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        @Override
        public CheckPrintStep operator(final Operator operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public CheckPrintStep items(final List<Item> items) {
            this.items = items;
            return this;
        }

        @Override
        public CheckPrintStep total(final String total) {
            this.total = total;
            return this;
        }

        @Override
        public CheckPrintStep payments(final List<PaymentsItem> payments) {
            this.payments = payments;
            return this;
        }

        @Override
        public CheckPrintStep type(final String type) {
            this.type = type;
            return this;
        }

        @Override
        public CheckPrintStep taxationType(final String taxationType) {
            this.taxationType = taxationType;
            return this;
        }

        @Override
        public CheckPrintStep ignoreNonFiscalPrintErrors(final boolean ignoreNonFiscalPrintErrors) {
            this.ignoreNonFiscalPrintErrors = ignoreNonFiscalPrintErrors;
            return this;
        }

        @Override
        public CheckPrintStep correctionType(final String correctionType) {
            this.correctionType = correctionType;
            return this;
        }

        @Override
        public CheckPrintStep correctionBaseDate(final String correctionBaseDate) {
            this.correctionBaseDate = correctionBaseDate;
            return this;
        }

        @Override
        public CheckPrintStep correctionBaseNumber(final String correctionBaseNumber) {
            this.correctionBaseNumber = correctionBaseNumber;
            return this;
        }

        @Override
        public CheckPrintStep correctionBaseName(final String correctionBaseName) {
            this.correctionBaseName = correctionBaseName;
            return this;
        }

        @Override
        public CheckPrintStep taxes(List<Tax> taxes) {
            this.taxes = taxes;
            return this;
        }

        @Override
        public CheckPrintStep postItems(final List<ItemNonFiscal> postItems) {
            this.postItems = postItems;
            return this;
        }

        @Override
        public CheckPrintStep preItems(final List<ItemNonFiscal> preItems) {
            this.preItems = preItems;
            return this;
        }

        @Override
        public CheckPrintStep validateMarkingCodes(Boolean validateMarkingCodes) {
            this.validateMarkingCodes = validateMarkingCodes;
            return this;
        }

        /**
         * Returns the value set so far, or null if type was never called.
         */
        @Override
        public String type() {
            return this.type;
        }

        @Override
        public CheckPrint build() {
            // Each build makes a new object, but lists and nested objects are copied by reference.
            // For example, two build calls after items(list) share that one list.
            CheckPrint theObject = new CheckPrint();
            theObject.clientInfo = clientInfo;
            theObject.operator = operator;
            theObject.items = items;
            theObject.total = total;
            theObject.payments = payments;
            theObject.type = type;
            theObject.taxationType = taxationType;
            theObject.ignoreNonFiscalPrintErrors = ignoreNonFiscalPrintErrors;
            theObject.correctionType = correctionType;
            theObject.correctionBaseDate = correctionBaseDate;
            theObject.correctionBaseNumber = correctionBaseNumber;
            theObject.correctionBaseName = correctionBaseName;
            theObject.taxes = taxes;
            theObject.postItems = postItems;
            theObject.preItems = preItems;
            theObject.validateMarkingCodes = validateMarkingCodes;
            theObject.electronically = electronically;
            return theObject;
        }
    }
}
