/*
 * Immutable record of one document from the server with id, type, amount, author id stored as
 * cashierId, and two dates and numbers each: the soft ones from date and number, and the hard ones
 * from ext_date and ext_number.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentResponseDto implements Serializable {
    @SerializedName("id")
    public final String id;
    @SerializedName("date")
    public final long softDate;
    @SerializedName("ext_date")
    public final long hardDate;
    @SerializedName("number")
    public final String softNumber;
    @SerializedName("ext_number")
    public final String hardNumber;
    @SerializedName("author_id")
    public final String cashierId;
    @SerializedName("type")
    public final String type;
    /**
     * amount is a long, so an absent amount key reads as 0.
     */
    @SerializedName("amount")
    public final long amount;

    public DocumentResponseDto(String id, long softDate, long hardDate, String softNumber, String hardNumber, String cashierId, String type, long amount) {
        this.id = id;
        this.softDate = softDate;
        this.hardDate = hardDate;
        this.softNumber = softNumber;
        this.hardNumber = hardNumber;
        this.cashierId = cashierId;
        this.type = type;
        this.amount = amount;
    }
}
