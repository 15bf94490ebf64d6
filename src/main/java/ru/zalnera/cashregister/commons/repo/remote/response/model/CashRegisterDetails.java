/*
 * An immutable reply model: all fields are final and set once in the constructor. Every JSON key
 * matches its field name except serial_number, which is mapped by annotation. division, place and
 * company are whole nested objects, not ids.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A register known to the back office, with the division, place and company it belongs to.
 */
public class CashRegisterDetails implements Serializable {
    public final String id;
    @SerializedName("serial_number")
    public final String serialNumber;
    public final DivisionDetails division;
    public final CashRegisterPlacesDetails place;
    public final CompanyDetails company;

    public CashRegisterDetails(String id, String serialNumber, DivisionDetails division,
                               CashRegisterPlacesDetails place, CompanyDetails company) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.division = division;
        this.place = place;
        this.company = company;
    }
}
