/*
 * The top-level non-fiscal print request: a type, an operator, a list of ItemNonFiscal lines and a
 * footer flag, serialized by Gson under those key names. It is created through the same pattern as
 * ItemNonFiscal: newInstance hands out a Builder, the caller chains values onto it, and build
 * copies them onto a new object. The operator can only be set through the builder, because the
 * class exposes neither a getter nor a setter for it.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.nonfiscal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.zalnera.cashregister.commons.kkt.atol.datain.check.Operator;

public class NonFiscalRequest {

    @SerializedName("type")
    private String type;

    @SerializedName("operator")
    private Operator operator;

    @SerializedName("items")
    private List<ItemNonFiscal> items;

    /**
     * The false initializer only holds for instances Gson creates without this key. build always
     * overwrites it with the builder's value, which is null unless printFooter was called, and
     * Gson omits null fields by default.
     */
    @SerializedName("printFooter")
    private Boolean printFooter = false;

    private NonFiscalRequest() {
    }

    public static NonFiscalRequestStep newInstance() {
        return new Builder();
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show up
     * in this request. The builder's items method behaves the same way.
     */
    public void setItems(List<ItemNonFiscal> items) {
        this.items = items;
    }

    public List<ItemNonFiscal> getItems() {
        return items;
    }

    public Boolean getPrintFooter() {
        return printFooter;
    }

    public void setPrintFooter(Boolean printFooter) {
        this.printFooter = printFooter;
    }

    /**
     * printFooter is not included in this text.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("NonFiscalRequest{")
                .append("type = '" + type + '\'')
                .append(",items = '" + items + '\'')
                .append(",operator = '" + operator + '\'')
                .append("}")
                .toString();
    }

    public interface NonFiscalRequestStep {
        NonFiscalRequest build();
        NonFiscalRequestStep type(String type);
        NonFiscalRequestStep items(List<ItemNonFiscal> items);
        NonFiscalRequestStep operator(Operator operator);
        NonFiscalRequestStep printFooter(Boolean printFooter);
    }

    /**
     * Each field starts as null, and build copies that null across unchanged, including for
     * printFooter.
     */
    private static final class Builder implements NonFiscalRequestStep {
        private String type;
        private List<ItemNonFiscal> items;
        private Operator operator;
        private Boolean printFooter;

        @Override
        public NonFiscalRequestStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public NonFiscalRequestStep items(List<ItemNonFiscal> items) {
            this.items = items;
            return this;
        }

        @Override
        public NonFiscalRequestStep operator(Operator operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public NonFiscalRequestStep printFooter(Boolean printFooter) {
            this.printFooter = printFooter;
            return this;
        }

        @Override
        public NonFiscalRequest build() {
            NonFiscalRequest theObject = new NonFiscalRequest();
            theObject.type = type;
            theObject.items = items;
            theObject.operator = operator;
            theObject.printFooter = printFooter;
            return theObject;
        }
    }
}
