/*
 * Holds the cash register id and signature returned by a cash register login, both final and set
 * once in the constructor.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CashRegisterLoginResponse implements Serializable {

    /**
     * The JSON key cash_register_id maps here, while signature is matched by its own field name.
     */
    @SerializedName("cash_register_id")
    public final String cashRegisterId;

    public final String signature;

    public CashRegisterLoginResponse(String cashRegisterId, String signature) {
        this.cashRegisterId = cashRegisterId;
        this.signature = signature;
    }
}
