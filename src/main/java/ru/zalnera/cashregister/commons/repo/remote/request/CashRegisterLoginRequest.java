/*
 * Immutable login request body. Gson writes the id under "cash_register_id" and the signature
 * under its own field name.
 */
package ru.zalnera.cashregister.commons.repo.remote.request;

import com.google.gson.annotations.SerializedName;

public class CashRegisterLoginRequest {
    @SerializedName("cash_register_id")
    public final String cashRegisterId;
    public final String signature;

    public CashRegisterLoginRequest(String cashRegisterId, String signature) {
        this.cashRegisterId = cashRegisterId;
        this.signature = signature;
    }
}
