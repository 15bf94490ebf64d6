/*
 * Mutable currency description with an id, a name, ISO character and numeric codes and a symbol
 * string. Gson fills it by field name or @SerializedName key, and the getters and setters only
 * read and write the fields.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrencyDto implements Serializable {
    private String id;
    private String name;
    @SerializedName("char_iso_code")
    private String charIsoCode;
    /**
     * numericIsoCode is a primitive int, so an absent numeric_iso_code key leaves 0, and callers
     * cannot tell a missing code from a code of zero.
     */
    @SerializedName("numeric_iso_code")
    private int numericIsoCode;
    private String symbol;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCharIsoCode() {
        return charIsoCode;
    }

    public void setCharIsoCode(String charIsoCode) {
        this.charIsoCode = charIsoCode;
    }

    public int getNumericIsoCode() {
        return numericIsoCode;
    }

    public void setNumericIsoCode(int numericIsoCode) {
        this.numericIsoCode = numericIsoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
