/*
 * Models the receipt document sent to the cash register: payment settings, cashier and owner data,
 * the line items, the payment amounts by form of payment and the optional buyer block, each
 * serialized by Gson under the key in its annotation. A document is either built through Builder,
 * whose build() passes every collected value to the private constructor, or made with the public
 * no-arg constructor and filled by setters. newBuilder(copy) reopens an existing document for
 * editing, and ReceptRequest wraps the finished document for sending. Item lists and the BuyerInfo
 * are held by reference, so they are shared with whoever supplied them.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Mutable data holder: every field has a plain getter and setter with no checks or conversions, so
 * amounts stay strings exactly as given and the codes stay plain ints.
 */
public class Document {
    /** Адрес расчетов */
    @SerializedName("address")
    private String address;

    /** СНО */
    @SerializedName("tax")
    private int tax;

    /** Признак способа расчёта */
    @SerializedName("paymentAttr")
    private int paymentAttr;

    /** Контакт покупателя */
    @SerializedName("buyerPhone")
    private String buyerPhone;

    /** ИНН кассира */
    @SerializedName("cashierInn")
    private String cashierInn;
    /** Список позиций */
    @SerializedName("operations")
    private List<OperationsItem> operations;

    /** Маркированные позиции */
    @SerializedName("labledOperations")
    private List<OperationsItem> labledOperations;

    /** Наименование владельца */
    @SerializedName("ownerName")
    private String ownerName;

    /** Кассир */
    @SerializedName("cashier")
    private String cashier;

    /** Параметры документа */
    @SerializedName("options")
    private int options;

    /** Дополнительные параметры */
    @SerializedName("additionalParam")
    private String additionalParam;

    /** Дополнительные данные */
    @SerializedName("additionalData")
    private String additionalData;

    /** Место расчетов */
    @SerializedName("place")
    private String place;

    /**
     * Атрибуты покупателя (клиента).
     * */
    @SerializedName("buyerInfo")
    private BuyerInfo buyerInfo;

    /** Тип чека */
    @SerializedName("type")
    private int type;

    /** E-mail владельца */
    @SerializedName("ownerEmail")
    private String ownerEmail;

    /** Адрес сайта ФНС */
    @SerializedName("ftsSite")
    private String ftsSite;

    /** Наличными */
    @SerializedName("cash")
    private String cash;
    /** Безналичными */
    @SerializedName("card")
    private String card;
    /** Предоплатой (зачетом аванса и (или) предыдущих платежей) */
    @SerializedName("prepay")
    private String prepay;
    /** Постоплатой (в кредит) */
    @SerializedName("postpay")
    private String postpay;
    /** Иной формой */
    @SerializedName("barter")
    private String barter;
    /** Сумма */
    @SerializedName("amount")
    private String amount;

    /** Завершение чека */
    @SerializedName("footer")
    private String footer;

    /** Заголовок чека */
    @SerializedName("header")
    private String header;

    /**
     * Leaves every String, list and BuyerInfo field null and every int field 0; Gson can use this
     * constructor when reading JSON into the class.
     */
    public Document() {
    }

    /**
     * Copies the builder's fields through the setters; the lists and BuyerInfo are the builder's
     * own references, so later changes to those objects show in the built document too.
     */
    private Document(Builder builder) {
        setAddress(builder.address);
        setTax(builder.tax);
        setPaymentAttr(builder.paymentAttr);
        setBuyerPhone(builder.buyerPhone);
        setCashierInn(builder.cashierInn);
        setOperations(builder.operations);
        setOwnerName(builder.ownerName);
        setCashier(builder.cashier);
        setOptions(builder.options);
        setLabledOperations(builder.labledOperations);
        setAdditionalParam(builder.additionalParam);
        setAdditionalData(builder.additionalData);
        setPlace(builder.place);
        setBuyerInfo(builder.buyerInfo);
        setType(builder.type);
        setOwnerEmail(builder.ownerEmail);
        setFtsSite(builder.ftsSite);
        setCash(builder.cash);
        setCard(builder.card);
        setPrepay(builder.prepay);
        setPostpay(builder.postpay);
        setBarter(builder.barter);
        setHeader(builder.header);
        setFooter(builder.footer);
        setAmount(builder.amount);
    }

    /**
     * Starts an empty builder: any int field not set with its with* method is built as 0, and
     * under Gson's default settings it is still written to JSON as 0, unlike unset String and
     * object fields, which are left out as null.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Preloads a builder with all 25 fields of copy. Strings and ints are values, but operations,
     * labledOperations and buyerInfo are the same objects as in copy, so changes made to those
     * objects through either document affect both; copy must not be null.
     */
    public static Builder newBuilder(Document copy) {
        Builder builder = new Builder();
        builder.address = copy.getAddress();
        builder.tax = copy.getTax();
        builder.paymentAttr = copy.getPaymentAttr();
        builder.buyerPhone = copy.getBuyerPhone();
        builder.cashierInn = copy.getCashierInn();
        builder.operations = copy.getOperations();
        builder.labledOperations = copy.getLabledOperations();
        builder.ownerName = copy.getOwnerName();
        builder.cashier = copy.getCashier();
        builder.options = copy.getOptions();
        builder.additionalParam = copy.getAdditionalParam();
        builder.additionalData = copy.getAdditionalData();
        builder.place = copy.getPlace();
        builder.buyerInfo = copy.getBuyerInfo();
        builder.type = copy.getType();
        builder.ownerEmail = copy.getOwnerEmail();
        builder.ftsSite = copy.getFtsSite();
        builder.cash = copy.getCash();
        builder.card = copy.getCard();
        builder.prepay = copy.getPrepay();
        builder.postpay = copy.getPostpay();
        builder.barter = copy.getBarter();
        builder.amount = copy.getAmount();
        builder.footer = copy.getFooter();
        builder.header = copy.getHeader();
        return builder;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getTax() {
        return tax;
    }

    /**
     * Stores the taxation system code as given; no range is checked, and 0 is also what an unset
     * builder produces.
     */
    public void setTax(int tax) {
        this.tax = tax;
    }

    public int getPaymentAttr() {
        return paymentAttr;
    }

    public void setPaymentAttr(int paymentAttr) {
        this.paymentAttr = paymentAttr;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getCashierInn() {
        return cashierInn;
    }

    public void setCashierInn(String cashierInn) {
        this.cashierInn = cashierInn;
    }

    public List<OperationsItem> getOperations() {
        return operations;
    }

    /**
     * Stores the given list itself, not a copy; the JSON array is written in the list's iteration
     * order.
     */
    public void setOperations(List<OperationsItem> operations) {
        this.operations = operations;
    }

    public List<OperationsItem> getLabledOperations() {
        return labledOperations;
    }

    /**
     * Kept by reference in the same way as operations, and serialized under the labledOperations
     * key.
     */
    public void setLabledOperations(List<OperationsItem> labledOperations) {
        this.labledOperations = labledOperations;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public int getOptions() {
        return options;
    }

    /**
     * Stored as a plain int and written unchanged; 0 when never set.
     */
    public void setOptions(int options) {
        this.options = options;
    }

    public String getAdditionalParam() {
        return additionalParam;
    }

    public void setAdditionalParam(String additionalParam) {
        this.additionalParam = additionalParam;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public BuyerInfo getBuyerInfo() {
        return buyerInfo;
    }

    /**
     * Null is allowed and, under Gson's default settings, leaves the buyer block out;
     * BuyerInfo.Builder.isEmpty reports whether a builder has neither name nor INN.
     */
    public void setBuyerInfo(BuyerInfo buyerInfo) {
        this.buyerInfo = buyerInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getFtsSite() {
        return ftsSite;
    }

    public void setFtsSite(String ftsSite) {
        this.ftsSite = ftsSite;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getPrepay() {
        return prepay;
    }

    public void setPrepay(String prepay) {
        this.prepay = prepay;
    }

    public String getPostpay() {
        return postpay;
    }

    public void setPostpay(String postpay) {
        this.postpay = postpay;
    }

    public String getBarter() {
        return barter;
    }

    public void setBarter(String barter) {
        this.barter = barter;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Lists every field for logging: operations and labledOperations print each element through
     * OperationsItem.toString, while buyerInfo shows the default Object form of class name and
     * hash, because BuyerInfo does not override toString.
     */
    @Override
    public String toString() {
        return "Document{" +
                "address='" + address + '\'' +
                ", tax=" + tax +
                ", paymentAttr=" + paymentAttr +
                ", buyerPhone='" + buyerPhone + '\'' +
                ", cashierInn='" + cashierInn + '\'' +
                ", operations=" + operations +
                ", labledOperations=" + labledOperations +
                ", ownerName='" + ownerName + '\'' +
                ", cashier='" + cashier + '\'' +
                ", options=" + options +
                ", additionalParam='" + additionalParam + '\'' +
                ", additionalData='" + additionalData + '\'' +
                ", place='" + place + '\'' +
                ", buyerInfo=" + buyerInfo +
                ", type=" + type +
                ", ownerEmail='" + ownerEmail + '\'' +
                ", ftsSite='" + ftsSite + '\'' +
                ", cash='" + cash + '\'' +
                ", card='" + card + '\'' +
                ", prepay='" + prepay + '\'' +
                ", postpay='" + postpay + '\'' +
                ", barter='" + barter + '\'' +
                ", amount='" + amount + '\'' +
                ", footer='" + footer + '\'' +
                ", header='" + header + '\'' +
                '}';
    }

    /**
     * Mutable staging area with the same 25 fields as the document; each with* call overwrites the
     * previous value and returns the same builder, so calls chain and their order does not matter.
     */
    public static final class Builder {
        private String address;
        private int tax;
        private int paymentAttr;
        private String buyerPhone;
        private String cashierInn;
        private List<OperationsItem> operations;
        private List<OperationsItem> labledOperations;
        private String ownerName;
        private String cashier;
        private int options;
        private String additionalParam;
        private String additionalData;
        private String place;
        private BuyerInfo buyerInfo;
        private int type;
        private String ownerEmail;
        private String ftsSite;
        private String cash;
        private String card;
        private String prepay;
        private String postpay;
        private String barter;
        private String amount;
        private String footer;
        private String header;

        private Builder() {
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder withTax(int tax) {
            this.tax = tax;
            return this;
        }

        public Builder withPaymentAttr(int paymentAttr) {
            this.paymentAttr = paymentAttr;
            return this;
        }

        /**
         * Reads back the payment method attribute already set, 0 if none, so code filling the
         * builder in steps can branch on it before build().
         */
        public int paymentAttr() {
            return paymentAttr;
        }

        public Builder withBuyerPhone(String buyerPhone) {
            this.buyerPhone = buyerPhone;
            return this;
        }

        public Builder withCashierInn(String cashierInn) {
            this.cashierInn = cashierInn;
            return this;
        }

        /**
         * Keeps the caller's list object; adding to that list after this call, even after build(),
         * changes the items of the resulting document.
         */
        public Builder withOperations(List<OperationsItem> operations) {
            this.operations = operations;
            return this;
        }

        public Builder withLabledOperations(List<OperationsItem> labledOperations) {
            this.labledOperations = labledOperations;
            return this;
        }

        public Builder withOwnerName(String ownerName) {
            this.ownerName = ownerName;
            return this;
        }

        public Builder withCashier(String cashier) {
            this.cashier = cashier;
            return this;
        }

        public Builder withOptions(int options) {
            this.options = options;
            return this;
        }

        public Builder withAdditionalParam(String additionalParam) {
            this.additionalParam = additionalParam;
            return this;
        }

        public Builder withAdditionalData(String additionalData) {
            this.additionalData = additionalData;
            return this;
        }

        public Builder withPlace(String place) {
            this.place = place;
            return this;
        }

        /**
         * Takes a finished BuyerInfo, not its builder; passing null keeps the buyer block unset.
         */
        public Builder withBuyerInfo(BuyerInfo buyerInfo) {
            this.buyerInfo = buyerInfo;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withOwnerEmail(String ownerEmail) {
            this.ownerEmail = ownerEmail;
            return this;
        }

        public Builder withFtsSite(String ftsSite) {
            this.ftsSite = ftsSite;
            return this;
        }

        /**
         * Payment sums are strings passed through as given, with no parsing, rounding or check
         * that cash, card, prepay, postpay and barter add up to amount.
         */
        public Builder withCash(String cash) {
            this.cash = cash;
            return this;
        }

        public Builder withCard(String card) {
            this.card = card;
            return this;
        }

        public Builder withPrepay(String prepay) {
            this.prepay = prepay;
            return this;
        }

        public Builder withPostpay(String postpay) {
            this.postpay = postpay;
            return this;
        }

        public Builder withBarter(String barter) {
            this.barter = barter;
            return this;
        }

        /**
         * Total receipt sum, also a raw string; nothing here compares it with the item prices or
         * the payment parts.
         */
        public Builder withAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder withFooter(String footer) {
            this.footer = footer;
            return this;
        }

        /**
         * Header and footer texts are stored as single strings; any line breaks they contain are
         * passed on unchanged.
         */
        public Builder withHeader(String header) {
            this.header = header;
            return this;
        }

        /**
         * Makes a new Document from the current builder values on every call; two builds from one
         * builder share the same lists and BuyerInfo.
         */
        public Document build() {
            return new Document(this);
        }
    }
}
