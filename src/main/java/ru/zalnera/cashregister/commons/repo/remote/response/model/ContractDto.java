package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;

/**
 * The contract of a payment type; only its currency is read.
 */
public class ContractDto implements Serializable {

    private CurrencyDto currency;

    /**
     * Null when the contract has no currency key.
     */
    public CurrencyDto getCurrency() {
        return currency;
    }
}
