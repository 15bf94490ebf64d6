/*
 * Holds the buyer attributes that Gson writes as the buyerInfo object of a receipt document, each
 * field under the JSON key named in its annotation. Instances come from a Builder: callers fill it
 * with the with* methods and call build(), which hands the collected values to the private
 * constructor, and newBuilder(copy) starts a builder from an existing instance. Builder.isEmpty
 * lets a caller check, before building, whether a name or INN was given.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * Атрибуты покупателя (клиента).
 * */
public class BuyerInfo {
    /** Наименование\ ФИО покупателя */
    @SerializedName("name")
    private String name;
    /** ИНН покупателя */
    @SerializedName("inn")
    private String inn;
    /** Дата рождения */
    @SerializedName("birthDay")
    private String birthDay;
    /** Код страны */
    @SerializedName("citizenship")
    private String citizenship;
    /** Код вида документа */
    @SerializedName("docCode")
    private String docCode;
    /** Данные документа, удостоверяющего личность */
    @SerializedName("docData")
    private String docData;
    /** Адрес покупателя */
    @SerializedName("address")
    private String address;

    /**
     * The only way to create an instance in code; each field goes through its setter, so the
     * object holds the same String references the builder held at build time.
     */
    private BuyerInfo(Builder builder) {
        setName(builder.name);
        setInn(builder.inn);
        setBirthDay(builder.birthDay);
        setCitizenship(builder.citizenship);
        setDocCode(builder.docCode);
        setDocData(builder.docData);
        setAddress(builder.address);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * Preloads a fresh builder with all seven fields of copy, so changing the builder leaves copy
     * untouched and build() gives a separate object; copy must not be null, since its getters are
     * called directly.
     */
    public static Builder newBuilder(BuyerInfo copy) {
        Builder builder = new Builder();
        builder.name = copy.getName();
        builder.inn = copy.getInn();
        builder.birthDay = copy.getBirthDay();
        builder.citizenship = copy.getCitizenship();
        builder.docCode = copy.getDocCode();
        builder.docData = copy.getDocData();
        builder.address = copy.getAddress();
        return builder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getCitizenship() {
        return citizenship;
    }

    public void setCitizenship(String citizenship) {
        this.citizenship = citizenship;
    }

    public String getDocCode() {
        return docCode;
    }

    public void setDocCode(String docCode) {
        this.docCode = docCode;
    }

    public String getDocData() {
        return docData;
    }

    public void setDocData(String docData) {
        this.docData = docData;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Collects values before construction; unset fields stay null, and build() can be called any
     * number of times, each call making a new BuyerInfo from the current values.
     */
    public static final class Builder {
        private String name;
        private String inn;
        private String birthDay;
        private String citizenship;
        private String docCode;
        private String docData;
        private String address;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withInn(String inn) {
            this.inn = inn;
            return this;
        }

        public Builder withBirthDay(String birthDay) {
            this.birthDay = birthDay;
            return this;
        }

        public Builder withCitizenship(String citizenship) {
            this.citizenship = citizenship;
            return this;
        }

        public Builder withDocCode(String docCode) {
            this.docCode = docCode;
            return this;
        }

        public Builder withDocData(String docData) {
            this.docData = docData;
            return this;
        }

        public Builder withAddress(String address) {
            this.address = address;
            return this;
        }

        public BuyerInfo build() {
            return new BuyerInfo(this);
        }

        /**
         * True only when both name and INN are null or empty strings; the other five fields are
         * not looked at, so a builder with only an address and birth date set still counts as
         * empty, while one with an empty name but any non-empty INN does not.
         */
        public boolean isEmpty() {
            return StringUtils.isEmpty(name) && StringUtils.isEmpty(inn);
        }
    }
}
