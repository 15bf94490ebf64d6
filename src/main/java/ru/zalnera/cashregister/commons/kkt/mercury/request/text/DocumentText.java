/*
 * Describes a text document for the printer: an int print value under print, the DataText lines
 * under data, and a session id string. The constructor is private, so instances come from
 * newInstance(), which returns a Builder typed as FinalStep; the setters only change an existing
 * object. build() creates a new DocumentText each time and copies the builder's three values into
 * it, so later builder calls do not alter a document that was already built.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.text;

import com.google.gson.annotations.SerializedName;

public class DocumentText {

    /**
     * Left unset, print stays 0, and Gson still writes it because it is a primitive.
     */
    @SerializedName("print")
    private int print;

    @SerializedName("data")
    private DataText data;

    @SerializedName("sessionId")
    private String sessionId;

    private DocumentText() {
    }

    public static DocumentText.FinalStep newInstance() {
        return new DocumentText.Builder();
    }

    public void setPrint(int print) {
        this.print = print;
    }

    public int getPrint() {
        return print;
    }

    public void setData(DataText data) {
        this.data = data;
    }

    public DataText getData() {
        return data;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return
                "Document{" +
                        "print = '" + print + '\'' +
                        ",data = '" + data + '\'' +
                        ",sessionId = '" + sessionId + '\'' +
                        "}";
    }

    public static final class Builder implements DocumentText.FinalStep {
        private int print;
        private DataText data;
        private String sessionId;

        public Builder() {
        }

        @Override
        public DocumentText.FinalStep print(int print) {
            this.print = print;
            return this;
        }

        @Override
        public DocumentText.FinalStep data(DataText data) {
            this.data = data;
            return this;
        }

        @Override
        public DocumentText.FinalStep sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @Override
        public DocumentText build() {
            DocumentText theObject = new DocumentText();
            theObject.print = print;
            // Only the reference is copied, so one DataText is shared by the builder and every
            // document it builds.
            theObject.data = data;
            theObject.sessionId = sessionId;
            return theObject;
        }
    }

    public interface FinalStep {

        DocumentText build();

        DocumentText.FinalStep print(int print);

        DocumentText.FinalStep data(DataText data);

        DocumentText.FinalStep sessionId(String sessionId);

    }
}
