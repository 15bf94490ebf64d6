package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.recept;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of receipt.json and printnotprinted.json: the result code and the receipt document.
 */
public class ReceiptResponse extends ResultResponse {

    /**
     * Null unless the result is 0.
     */
    @SerializedName("document")
    private Document document;

    /**
     * Both the receipt.json and the printnotprinted.json replies come through here, so callers of
     * either must handle a null document.
     */
    public Document getDocument() {
        return document;
    }
}
