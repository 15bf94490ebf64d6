/*
 * Gson-mapped pair of strings written under the keys name and phone; both start null and stay null
 * until set.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept;

import com.google.gson.annotations.SerializedName;

/**
 * Supplier of an operation sold by an agent: its name and phone.
 */
public class ProviderData {

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Used for logging; null fields appear as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "ProviderData{" +
                "name = '" + name + '\'' +
                ",phone = '" + phone + '\'' +
                "}";
    }
}
