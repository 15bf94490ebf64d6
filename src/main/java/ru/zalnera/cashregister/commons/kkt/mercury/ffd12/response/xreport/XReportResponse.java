package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.xreport;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of xreport.json: the result code and the report document.
 */
public class XReportResponse extends ResultResponse {

    /**
     * Null when the reply has no "document" key, so check it before use.
     */
    @SerializedName("document")
    private Document document;

    public Document getDocument() {
        return document;
    }
}
