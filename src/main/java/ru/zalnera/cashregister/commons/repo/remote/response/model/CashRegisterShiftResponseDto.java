/*
 * Immutable shift record from the server that pairs number, start_date and end_date with their
 * ext_ counterparts and adds a document count read from the count key. Unlike most classes here,
 * it does not implement Serializable.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

public class CashRegisterShiftResponseDto {
    @SerializedName("id")
    public final String id;
    @SerializedName("count")
    public final long docsCount;
    @SerializedName("number")
    public final String softNumber;
    @SerializedName("ext_number")
    public final String hardNumber;
    /**
     * All four dates are primitive longs, so an absent key reads as 0, not null.
     */
    @SerializedName("start_date")
    public final long startDate;
    @SerializedName("end_date")
    public final long endDate;
    @SerializedName("ext_start_date")
    public final long extStartDate;
    @SerializedName("ext_end_date")
    public final long extEndDate;

    public CashRegisterShiftResponseDto(String id, long docsCount, String softNumber, String hardNumber, long startDate, long endDate, long extStartDate, long extEndDate) {
        this.id = id;
        this.docsCount = docsCount;
        this.softNumber = softNumber;
        this.hardNumber = hardNumber;
        this.startDate = startDate;
        this.endDate = endDate;
        this.extStartDate = extStartDate;
        this.extEndDate = extEndDate;
    }
}
