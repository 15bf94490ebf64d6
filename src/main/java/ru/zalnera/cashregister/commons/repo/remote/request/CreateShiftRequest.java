package ru.zalnera.cashregister.commons.repo.remote.request;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.repo.remote.request.model.StartShiftDocument;

/**
 * Opens a shift on the back office: the shift id, its program and fiscal numbers and the
 * document that started it.
 */
public class CreateShiftRequest {

    /**
     * id and number have no SerializedName, so their keys are "id" and "number".
     */
    private String id;

    private String number;

    @SerializedName("ext_number")
    private String extNumber;

    @SerializedName("start_document")
    private StartShiftDocument startDocument;

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExtNumber(String extNumber) {
        this.extNumber = extNumber;
    }

    public void setStartDocument(StartShiftDocument startDocument) {
        this.startDocument = startDocument;
    }
}
