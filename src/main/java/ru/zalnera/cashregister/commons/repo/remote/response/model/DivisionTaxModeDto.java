package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The special tax mode of a division over a period.
 */
public class DivisionTaxModeDto implements Serializable {
    public final String id;

    /**
     * Дата начала действия режима налогообложения, указанная в ms с 1 января 1970г.
     */
    @SerializedName("start_date")
    public final Long startDate;

    /**
     * Дата окончания действия режима налогообложения, указанная в ms с 1 января 1970г.
     */
    @SerializedName("end_date")
    public final Long endDate;


    /**
     * Специальный режим налогообложения подразделения.
     */
    @SerializedName("special_tax_mode")
    public final String specialTaxMode;

    public DivisionTaxModeDto(String id, Long startDate, Long endDate, String specialTaxMode) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.specialTaxMode = specialTaxMode;
    }
}
