/*
 * Gson-mapped image entry with a name and a data string, both kept exactly as given; neither
 * setter checks or converts the value, so any encoding of data is up to the caller.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.plaintext;

import com.google.gson.annotations.SerializedName;

/**
 * Image attached to a rich text document: its name and its data.
 */
public class ImagesItem {

    @SerializedName("name")
    private String name;

    @SerializedName("data")
    private String data;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Prints data in full, so a large image makes a long log line.
     */
    @Override
    public String toString() {
        return "ImagesItem{" +
                "name = '" + name + '\'' +
                ",data = '" + data + '\'' +
                "}";
    }
}
