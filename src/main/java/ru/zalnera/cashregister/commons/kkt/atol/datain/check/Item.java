/*
 * Holds one position of a check as a Gson-mapped object whose JSON keys come from the
 * SerializedName annotations, so renaming a Java field does not change the key. Callers get a step
 * interface from newInstance and set any subset of values, in any order, on the private Builder.
 * They then call build, which copies each value into a fresh Item without checking any of them.
 * Unset numbers stay zero and unset references stay null. The industry info list is the one piece
 * of state the builder and the built Item share, and it is filled by an add-style method rather
 * than a plain assignment.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.ParamsItem;
import ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc.request.productCodes.ProductCode;
import ru.zalnera.cashregister.commons.kkt.atol.datain.fn.IndustryInfo;

/**
 * Has no declared constructor, so besides the builder, code can create an empty Item with new and
 * fill it through setters; the type field is public and can also be read or written directly.
 */
public class Item {
    @SerializedName("amount")
    private double amount;
    @SerializedName("quantity")
    private double quantity;
    @SerializedName("agentInfo")
    private AgentInfo agentInfo;
    @SerializedName("tax")
    private Tax tax;
    /**
     * An int, while the other money fields are doubles, so a value set here through the builder or
     * setter is always a whole number.
     */
    @SerializedName("infoDiscountAmount")
    private int infoDiscountAmount;
    @SerializedName("type")
    public String type;
    @SerializedName("measurementUnit")
    private String measurementUnit;
    @SerializedName("supplierInfo")
    private SupplierInfo supplierInfo;
    @SerializedName("price")
    private double price;
    @SerializedName("name")
    private String name;
    @SerializedName("paymentMethod")
    private String paymentMethod;
    @SerializedName("department")
    private int department;
    @SerializedName("paymentObject")
    private String paymentObject;
    @SerializedName("nomenclatureCode")
    private NomenclatureCode nomenclatureCode;
    @SerializedName("markingCode")
    private MarkingCode markingCode;
    /**
     * The Java name paramsItem is written to JSON as imcParams; its builder step is imcParams and
     * its accessors are getParamsItem and setParamsItem.
     */
    @SerializedName("imcParams")
    private ParamsItem paramsItem;
    @SerializedName("productCodes")
    private ProductCode productCode;
    /**
     * Serialized under the singular key industryInfo. Through the builder and setter it is either
     * null or holds at least one entry, because the list is created only right before an add.
     */
    @SerializedName("industryInfo")
    private List<IndustryInfo> industryInfos;

    /**
     * Each call returns a fresh Builder, so separate items never share builder state.
     */
    public static ItemStep newInstance() {
        return new Builder();
    }

    /**
     * Every step returns the same step type, so calls may be chained in any order, repeated or
     * skipped before build; a repeated call replaces the earlier value, except industryInfo, which
     * accumulates.
     */
    public interface ItemStep {
        Item build();

        ItemStep amount(double amount);

        ItemStep quantity(double quantity);

        ItemStep agentInfo(AgentInfo agentInfo);

        ItemStep tax(Tax tax);

        ItemStep infoDiscountAmount(int discAmount);

        ItemStep type(String type);

        ItemStep measurementUnit(String measurementUnit);

        ItemStep supplierInfo(SupplierInfo supplierInfo);

        ItemStep price(double price);

        ItemStep name(String name);

        ItemStep paymentMethod(String paymentMethod);

        ItemStep department(int department);

        ItemStep paymentObject(String paymentObject);

        ItemStep nomenclatureCode(NomenclatureCode nomenclatureCode);

        ItemStep markingCode(MarkingCode markingCode);

        ItemStep imcParams(ParamsItem paramsItem);

        ItemStep productCode(ProductCode productCode);

        /**
         * Adds one entry per call rather than replacing the whole list.
         */
        ItemStep industryInfo(IndustryInfo industryInfos);
    }

    /**
     * Mirrors Item's fields one to one and build copies them field by field, so a new field has to
     * be added here, in the step interface, in build and in toString to be carried through.
     */
    private static final class Builder implements ItemStep {
        private double amount;
        private double quantity;
        private AgentInfo agentInfo;
        private Tax tax;
        private int infoDiscountAmount;
        private String type;
        private String measurementUnit;
        private SupplierInfo supplierInfo;
        private double price;
        private String name;
        private String paymentMethod;
        private int department;
        private String paymentObject;
        private NomenclatureCode nomenclatureCode;
        private MarkingCode markingCode;
        private ParamsItem paramsItem;
        private ProductCode productCode;
        private List<IndustryInfo> industryInfos;

        @Override
        public ItemStep amount(double amount) {
            this.amount = amount;
            return this;
        }

        @Override
        public ItemStep quantity(double quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public ItemStep agentInfo(AgentInfo agent) {
            this.agentInfo = agent;
            return this;
        }

        @Override
        public ItemStep tax(Tax tax) {
            this.tax = tax;
            return this;
        }

        @Override
        public ItemStep infoDiscountAmount(int discAmount) {
            this.infoDiscountAmount = discAmount;
            return this;
        }

        @Override
        public ItemStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public ItemStep measurementUnit(String measurementUnit) {
            this.measurementUnit = measurementUnit;
            return this;
        }

        @Override
        public ItemStep supplierInfo(SupplierInfo supplierInfo) {
            this.supplierInfo = supplierInfo;
            return this;
        }

        @Override
        public ItemStep price(double price) {
            this.price = price;
            return this;
        }

        @Override
        public ItemStep name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ItemStep paymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
            return this;
        }

        @Override
        public ItemStep department(int department) {
            this.department = department;
            return this;
        }

        @Override
        public ItemStep paymentObject(String paymentObject) {
            this.paymentObject = paymentObject;
            return this;
        }

        @Override
        public ItemStep nomenclatureCode(NomenclatureCode nomenclatureCode) {
            this.nomenclatureCode = nomenclatureCode;
            return this;
        }

        @Override
        public ItemStep markingCode(MarkingCode markingCode) {
            this.markingCode = markingCode;
            return this;
        }

        @Override
        public ItemStep imcParams(ParamsItem paramsItem) {
            this.paramsItem = paramsItem;
            return this;
        }

        @Override
        public ItemStep productCode(ProductCode productCode) {
            this.productCode = productCode;
            return this;
        }

        /**
         * Creates the list on first use, then removes the first entry equal to the argument under
         * IndustryInfo's equals before appending it, so repeating a value moves it to the end
         * instead of adding a duplicate. Example: adding A, B, then A again leaves [B, A].
         */
        @Override
        public ItemStep industryInfo(IndustryInfo industryInfo) {
            if (this.industryInfos == null) {
                this.industryInfos = new ArrayList<>();
            }
            // When no equal entry exists, remove returns false and changes nothing, so the add
            // that follows simply appends.
            this.industryInfos.remove(industryInfo);
            this.industryInfos.add(industryInfo);
            return this;
        }

        /**
         * Computes and validates nothing. Each call makes a new Item, but the industry info list
         * is handed over by reference, so every Item built from this builder shares that list, and
         * later industryInfo calls on the builder also change those Items.
         */
        @Override
        public Item build() {
            Item theObject = new Item();
            theObject.amount = amount;
            theObject.quantity = quantity;
            theObject.agentInfo = agentInfo;
            theObject.tax = tax;
            theObject.infoDiscountAmount = infoDiscountAmount;
            theObject.type = type;
            theObject.measurementUnit = measurementUnit;
            theObject.supplierInfo = supplierInfo;
            theObject.price = price;
            theObject.name = name;
            theObject.paymentMethod = paymentMethod;
            theObject.department = department;
            theObject.paymentObject = paymentObject;
            theObject.nomenclatureCode = nomenclatureCode;
            theObject.markingCode = markingCode;
            theObject.paramsItem = paramsItem;
            theObject.productCode = productCode;
            theObject.industryInfos = industryInfos;
            return theObject;
        }
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }

    public void setAgentInfo(AgentInfo agent) {
        this.agentInfo = agent;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public int getInfoDiscountAmount() {
        return infoDiscountAmount;
    }

    public void setInfoDiscountAmount(int discAmount) {
        this.infoDiscountAmount = discAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public SupplierInfo getSupplierInfo() {
        return supplierInfo;
    }

    public void setSupplierInfo(SupplierInfo supplierInfo) {
        this.supplierInfo = supplierInfo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getDepartment() {
        return department;
    }

    public void setDepartment(int department) {
        this.department = department;
    }

    public String getPaymentObject() {
        return paymentObject;
    }

    public void setPaymentObject(String paymentObject) {
        this.paymentObject = paymentObject;
    }

    public NomenclatureCode getNomenclatureCode() {
        return nomenclatureCode;
    }

    public void setNomenclatureCode(NomenclatureCode nomenclatureCode) {
        this.nomenclatureCode = nomenclatureCode;
    }

    public MarkingCode getMarkingCode() {
        return markingCode;
    }

    public void setMarkingCode(MarkingCode markingCode) {
        this.markingCode = markingCode;
    }

    public ParamsItem getParamsItem() {
        return paramsItem;
    }

    public void setParamsItem(ParamsItem paramsItem) {
        this.paramsItem = paramsItem;
    }

    public void setParamsItem(ProductCode productCode) {
        this.productCode = productCode;
    }

    public ProductCode getProductCode() {
        return productCode;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this Item and in
     * anything sharing the list; null when nothing was added.
     */
    public List<IndustryInfo> getIndustryInfo() {
        return industryInfos;
    }

    /**
     * Follows the same add-or-move rule as the builder's industryInfo: the list is created on
     * first use, and the first equal entry is removed before the value is appended.
     */
    public void setIndustryInfo(IndustryInfo industryInfo) {
        if (this.industryInfos == null) {
            this.industryInfos = new ArrayList<>();
        }
        this.industryInfos.remove(industryInfo);
        this.industryInfos.add(industryInfo);
    }

    /**
     * Lists every field and quotes the string ones; nested objects print through their own
     * toString, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "Item{" +
                "amount=" + amount +
                ", quantity=" + quantity +
                ", agentInfo=" + agentInfo +
                ", tax=" + tax +
                ", infoDiscountAmount=" + infoDiscountAmount +
                ", type='" + type + '\'' +
                ", measurementUnit='" + measurementUnit + '\'' +
                ", supplierInfo=" + supplierInfo +
                ", price=" + price +
                ", name='" + name + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", department=" + department +
                ", paymentObject='" + paymentObject + '\'' +
                ", nomenclatureCode=" + nomenclatureCode +
                ", markingCode=" + markingCode +
                ", paramsItem=" + paramsItem +
                ", productCode=" + productCode +
                ", industryInfo=" + industryInfos +
                '}';
    }
}
