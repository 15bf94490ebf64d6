package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.xreport;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of xreport.json: the result code and the report document.
 */
public class XReportResponse {

    /**
     * 0 means success; an absent key reads as 0 as well.
     */
    @SerializedName("result")
    private int result;

    /**
     * The register's text for a non-zero result.
     */
    @SerializedName("message")
    private String message;

    @SerializedName("document")
    private Document document;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public String toString() {
        return "XReportResponse{" +
                "result = '" + result + '\'' +
                ",message = '" + message + '\'' +
                ",document = '" + document + '\'' +
                "}";
    }
}
