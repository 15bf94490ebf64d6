/*
 * A read-only reply model read through getters only. Only used_on_cash_register is mapped by
 * annotation; every other key matches its field name.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A payment type from the domain settings. value is the kind (CASH, BANK_CARD, ...).
 */
public class PaymentTypeDto implements Serializable {

    private String id;
    private String name;
    private String value;
    /**
     * active and usedOnCashRegister are separate primitive flags, so a missing key for either
     * reads as false.
     */
    private boolean active;
    @SerializedName("used_on_cash_register")
    private boolean usedOnCashRegister;
    /**
     * A nested contract that is null when its key is absent; the currency is reached through it.
     */
    private ContractDto contract;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isUsedOnCashRegister() {
        return usedOnCashRegister;
    }

    public ContractDto getContract() {
        return contract;
    }
}
