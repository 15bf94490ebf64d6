package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Описывает адрес пользователя
 *
 */
public class AddressDto implements Serializable {

    /**
     * Адрес пользователя в виде строки
     */
    @SerializedName("address_as_string")
    private String address;
    /**
     * Идентификаторы компонентов адреса пользователя в ФИАС
     */
    private FiasDto fias;

    /**
     * Returns the address exactly as the server sent it under "address_as_string"; it is null when
     * that key is absent.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public FiasDto getFias() {
        return fias;
    }

    /**
     * The FIAS identifiers are kept separately from the address text, and nothing here checks that
     * the two agree.
     */
    public void setFias(FiasDto fias) {
        this.fias = fias;
    }
}
