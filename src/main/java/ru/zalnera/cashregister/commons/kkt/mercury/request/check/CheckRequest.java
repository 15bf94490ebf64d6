/*
 * Wraps this package's cheque Document so that Gson serializes it as {"document": ...}; with
 * Gson's default settings a null document is left out.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.check;

import com.google.gson.annotations.SerializedName;

/**
 * Body of fiscalcheck.json: the cheque document under the "document" key.
 */
public class CheckRequest {

    @SerializedName("document")
    private Document document;

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public String toString() {
        return "CheckRequest{" +
                "document = '" + document + '\'' +
                "}";
    }
}
