/*
 * Gson maps each field to the JSON key in its annotation, so renaming a Java field leaves the wire
 * format unchanged, while changing an annotation changes the key that is written. Fields are set
 * one by one and nothing checks them.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Money transfer operator block of agentInfo. The INN goes under "vatin", as in Operator.
 */
public class MoneyTransferOperator {

    @SerializedName("name")
    private String name;

    @SerializedName("address")
    private String address;

    @SerializedName("vatin")
    private String vatin;

    /**
     * Each phone is one list element; setPhones keeps the caller's list itself, so later edits to
     * that list show up when the object is serialized.
     */
    @SerializedName("phones")
    private List<String> phones;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setVatin(String vatin) {
        this.vatin = vatin;
    }

    public String getVatin() {
        return vatin;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        return "MoneyTransferOperator{" +
                        "name = '" + name + '\'' +
                        ",address = '" + address + '\'' +
                        ",vatin = '" + vatin + '\'' +
                        ",phones = '" + phones + '\'' +
                        "}";
    }
}
