/*
 * Gson-mapped holder whose three fields are written under the keys in their annotations; the
 * setters store what they get without checks or defaults.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Supplier of an item sold by an agent. The INN goes under "vatin", as in Operator.
 */
public class SupplierInfo {

    @SerializedName("name")
    private String name;

    @SerializedName("vatin")
    private String vatin;

    /**
     * Stored by reference, as setPhones assigns the caller's list; the format of each phone is not
     * checked here.
     */
    @SerializedName("phones")
    private List<String> phones;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
        return "SupplierInfo{" +
                        "name = '" + name + '\'' +
                        ",vatin = '" + vatin + '\'' +
                        ",phones = '" + phones + '\'' +
                        "}";
    }
}
