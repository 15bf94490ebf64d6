/*
 * Top-level body of a text request, wrapping one DocumentText under the JSON key document. The
 * private constructor leaves newInstance() and the nested Builder as the only way to create it,
 * and each build() makes a new TextRequest that points to the builder's current document.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.text;

import com.google.gson.annotations.SerializedName;

public class TextRequest {

    @SerializedName("document")
    private DocumentText document;

    private TextRequest() {
    }

    public static FinalStep newInstance() {
        return new TextRequest.Builder();
    }

    public void setDocument(DocumentText document) {
        this.document = document;
    }

    public DocumentText getDocument() {
        return document;
    }

    @Override
    public String toString() {
        return
                "TextRequest{" +
                        "document = '" + document + '\'' +
                        "}";
    }

    public static final class Builder implements TextRequest.FinalStep {
        private DocumentText document;

        public Builder() {
        }

        @Override
        public TextRequest.FinalStep document(DocumentText document) {
            this.document = document;
            return this;
        }


        @Override
        public TextRequest build() {
            TextRequest theObject = new TextRequest();
            // If document() was never called, this stays null, and Gson's default settings then
            // write an empty JSON object.
            theObject.document = document;
            return theObject;
        }
    }

    public interface FinalStep {


        TextRequest build();

        TextRequest.FinalStep document(DocumentText document);

    }
}
