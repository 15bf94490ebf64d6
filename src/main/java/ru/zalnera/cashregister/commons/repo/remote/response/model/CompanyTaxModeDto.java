package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The tax mode the company applies in the cash register.
 */
public class CompanyTaxModeDto implements Serializable {
    public final String id;

    /**
     * Дата, с которой действует текущий режим налогообложения в кассе.
     */
    @SerializedName("start_date")
    public final Long startDate;

    /**
     * Режим налогообложения, примененный в кассе.
     */
    @SerializedName("tax_mode")
    public final String taxMode;

    public CompanyTaxModeDto(String id, Long startDate, String taxMode) {
        this.id = id;
        this.startDate = startDate;
        this.taxMode = taxMode;
    }
}
