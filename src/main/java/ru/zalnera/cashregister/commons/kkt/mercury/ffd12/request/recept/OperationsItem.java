/*
 * Describes one receipt line item for the cash register: name, price, quantity, VAT rate,
 * operation and payment type codes, unit, supplier data, product code, industry properties and an
 * attached label-check result, each serialized by Gson under its annotated key. Items are made
 * through Builder and build(), or reopened with newBuilder(copy), and Document holds them in its
 * operations and labledOperations lists. Price and quantity are strings passed through unchanged,
 * and the int codes default to 0 when not set.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.labelcheck.IndustryProperties;
import ru.zalnera.cashregister.commons.kkt.mercury.marking.ProductCode;

/**
 * There is no public constructor, so code can create items only through a builder; all getters and
 * setters are plain field access without checks.
 */
public class OperationsItem {
    /** Номер декларации */
    @SerializedName("declarationNumber")
    private String declarationNumber;
    /** Код товара */
    @SerializedName("productCode")
    private ProductCode productCode;
    /** Количество */
    @SerializedName("quantity")
    private String quantity;
    /** Данные поставщика */
    @SerializedName("providerData")
    private ProviderData providerData;
    /** Код страны производителя товара */
    @SerializedName("countryCode")
    private String countryCode;
    /** Цена */
    @SerializedName("price")
    private String price;
    /** Ставка НДС */
    @SerializedName("vatRate")
    private int vatRate;
    /** Наименование товара */
    @SerializedName("name")
    private String name;
    /** ИНН поставщика */
    @SerializedName("providerInn")
    private String providerInn;
    /** Тип операции */
    @SerializedName("type")
    private int type;
    /** Признак способа расчета */
    @SerializedName("paymentType")
    private int paymentType;
    /** Единица измерения */
    @SerializedName("unit")
    private int unit;

    /**
     * The list may hold several entries, but the builder method fills it with exactly one per
     * call; setIndustryProperties accepts a whole list.
     */
    @SerializedName("industryProperties")
    private List<IndustryProperties> industryProperties;

    /**
     * Uses the label-check response Document from another package; the fully qualified name is
     * required because this package has its own request Document class with the same simple name.
     */
    @SerializedName("labelCheckResult")
    private ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document labelCheckResult;

    /**
     * Copies every builder field through the setters, so an item built from newBuilder() without
     * withIndustryProperties gets the builder's empty list rather than null, and Gson writes it as
     * an empty array.
     */
    private OperationsItem(Builder builder) {
        setDeclarationNumber(builder.declarationNumber);
        setProductCode(builder.productCode);
        setQuantity(builder.quantity);
        setProviderData(builder.providerData);
        setCountryCode(builder.countryCode);
        setPrice(builder.price);
        setVatRate(builder.vatRate);
        setName(builder.name);
        setProviderInn(builder.providerInn);
        setType(builder.type);
        setPaymentType(builder.paymentType);
        setLabelCheckResult(builder.labelCheckResult);
        setUnit(builder.unit);
        setIndustryProperties(builder.industryProperties);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Preloads a builder with all 14 fields of copy; productCode, providerData, labelCheckResult
     * and the industryProperties list are the same objects as in copy, so a later
     * withIndustryProperties call replaces the builder's list rather than changing copy's.
     */
    public static Builder newBuilder(OperationsItem copy) {
        Builder builder = new Builder();
        builder.declarationNumber = copy.getDeclarationNumber();
        builder.productCode = copy.getProductCode();
        builder.quantity = copy.getQuantity();
        builder.providerData = copy.getProviderData();
        builder.countryCode = copy.getCountryCode();
        builder.price = copy.getPrice();
        builder.vatRate = copy.getVatRate();
        builder.name = copy.getName();
        builder.providerInn = copy.getProviderInn();
        builder.type = copy.getType();
        builder.paymentType = copy.getPaymentType();
        builder.labelCheckResult = copy.getLabelCheckResult();
        builder.unit = copy.getUnit();
        builder.industryProperties = copy.getIndustryProperties();
        return builder;
    }

    public void setDeclarationNumber(String declarationNumber){
        this.declarationNumber = declarationNumber;
    }
    public String getDeclarationNumber(){
        return this.declarationNumber;
    }

    public void setProductCode(ProductCode productCode){
        this.productCode = productCode;
    }
    public ProductCode getProductCode(){
        return this.productCode;
    }

    public void setQuantity(String quantity){
        this.quantity = quantity;
    }
    public String getQuantity(){
        return this.quantity;
    }

    public void setProviderData(ProviderData providerData){
        this.providerData = providerData;
    }
    public ProviderData getProviderData(){
        return this.providerData;
    }

    public void setCountryCode(String countryCode){
        this.countryCode = countryCode;
    }
    public String getCountryCode(){
        return this.countryCode;
    }

    public void setPrice(String price){
        this.price = price;
    }
    public String getPrice(){
        return this.price;
    }

    public void setVatRate(int vatRate){
        this.vatRate = vatRate;
    }
    public int getVatRate(){
        return this.vatRate;
    }

    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }

    public void setProviderInn(String providerInn){
        this.providerInn = providerInn;
    }
    public String getProviderInn(){
        return this.providerInn;
    }

    public void setType(int type){
        this.type = type;
    }
    public int getType(){
        return this.type;
    }

    public void setPaymentType(int paymentType){
        this.paymentType = paymentType;
    }
    public int getPaymentType(){
        return this.paymentType;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Holds the marking code check response attached to this item, written under labelCheckResult;
     * when null it is left out under Gson's default settings.
     */
    public ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document getLabelCheckResult() {
        return labelCheckResult;
    }
    public void setLabelCheckResult(ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document labelCheckResult) {
        this.labelCheckResult = labelCheckResult;
    }

    public List<IndustryProperties> getIndustryProperties() {
        return industryProperties;
    }

    /**
     * Stores the list itself, which allows several entries, while the builder method sets exactly
     * one.
     */
    public void setIndustryProperties(List<IndustryProperties> industryProperties) {
        this.industryProperties = industryProperties;
    }

    /**
     * Wraps every value, numbers included, in single quotes, for example vatRate = '0' for an
     * unset rate; nested objects print through their own toString.
     */
    @Override
    public String toString(){
        return
                "OperationsItem{" +
                        "declarationNumber = '" + declarationNumber + '\'' +
                        ",productCode = '" + productCode + '\'' +
                        ",quantity = '" + quantity + '\'' +
                        ",providerData = '" + providerData + '\'' +
                        ",countryCode = '" + countryCode + '\'' +
                        ",price = '" + price + '\'' +
                        ",vatRate = '" + vatRate + '\'' +
                        ",name = '" + name + '\'' +
                        ",providerInn = '" + providerInn + '\'' +
                        ",type = '" + type + '\'' +
                        ",paymentType = '" + paymentType + '\'' +
                        ",unit = '" + unit + '\'' +
                        ",labelCheckResult = '" + labelCheckResult + '\'' +
                        ",industryProperties = '" + industryProperties + '\'' +
                        "}";
    }

    /**
     * Collects item values before build(); unlike the other fields, industryProperties starts as
     * an empty list instead of null.
     */
    public static final class Builder {
        private String declarationNumber;
        private ProductCode productCode;
        private String quantity;
        private ProviderData providerData;
        private String countryCode;
        private String price;
        private int vatRate;
        private String name;
        private String providerInn;
        private int type;
        private int paymentType;
        private int unit;
        private List<IndustryProperties> industryProperties = new ArrayList<>();

        private ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document labelCheckResult;

        private Builder() {
        }

        public Builder withDeclarationNumber(String declarationNumber) {
            this.declarationNumber = declarationNumber;
            return this;
        }

        public Builder withProductCode(ProductCode productCode) {
            this.productCode = productCode;
            return this;
        }

        /**
         * Lets a caller read the product code already set, null if none, before calling build().
         */
        public ProductCode getProductCode() {
            return this.productCode;
        }

        public Builder withQuantity(String quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder withProviderData(ProviderData providerData) {
            this.providerData = providerData;
            return this;
        }

        public Builder withCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder withPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder withVatRate(int vatRate) {
            this.vatRate = vatRate;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withProviderInn(String providerInn) {
            this.providerInn = providerInn;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withPaymentType(int paymentType) {
            this.paymentType = paymentType;
            return this;
        }


        /**
         * Attaches a label-check response object as is; nothing here checks that it matches this
         * item's product code.
         */
        public Builder withLabelCheckResult(ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.labelcheck.Document labelCheckResult) {
            this.labelCheckResult = labelCheckResult;
            return this;
        }

        /**
         * Unit of measure as an int code, 0 if never set.
         */
        public Builder withUnit(int unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Replaces any earlier list with a new one holding just this entry: calling it twice keeps
         * only the second entry, and passing null gives a one-element list containing null, not an
         * empty list.
         */
        public Builder withIndustryProperties(IndustryProperties industryProperties) {
            this.industryProperties = new ArrayList<>();
            this.industryProperties.add(industryProperties);
            return this;
        }

        /**
         * Each call makes a new item from the current values; items built from one builder share
         * its industryProperties list until withIndustryProperties replaces it.
         */
        public OperationsItem build() {
            return new OperationsItem(this);
        }
    }
}
