package ru.zalnera.commons.tax.dto;

import java.util.UUID;

/**
 * One tax within a group result, identified by taxId and amount in the original currency.
 */
public class TaxAmount {
    /**
     * Уникальный идентификатор налога, возвращенного в результате
     */
    private UUID taxId;
    /**
     * Название налога, возвращенного в результате
     */
    private String taxName;
    /**
     * Сумма налога, возвращенного в результате, в оригинальной валюте
     */
    private long naturalTaxAmount;
    /**
     * Расчитанная сумма налога, в валюте по-умолчанию
     */
    @Deprecated
    private long homeTaxAmount;

    public UUID getTaxId() {
        return taxId;
    }

    public String getTaxName() {
        return taxName;
    }

    /**
     * Amount is a long in minor units, never a fractional value.
     */
    public long getNaturalTaxAmount() {
        return naturalTaxAmount;
    }

    @Deprecated
    public long getHomeTaxAmount() {
        return homeTaxAmount;
    }

    public void setTaxId(UUID taxId) {
        this.taxId = taxId;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setNaturalTaxAmount(long naturalTaxAmount) {
        this.naturalTaxAmount = naturalTaxAmount;
    }

    @Deprecated
    public void setHomeTaxAmount(long homeTaxAmount) {
        this.homeTaxAmount = homeTaxAmount;
    }
}
