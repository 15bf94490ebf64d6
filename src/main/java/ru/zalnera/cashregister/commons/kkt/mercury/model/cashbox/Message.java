/*
 * Holds only the resultDescription text of a JSON reply; Gson sets it by key and leaves it null
 * when the key is absent.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.model.cashbox;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("resultDescription")
    private String resultDescription;

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }
}
