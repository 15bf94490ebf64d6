/*
 * Wraps one receipt Document as the top-level request, which Gson writes as an object with a
 * single document key; it is created through Builder or copied with newBuilder(copy).
 */
package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.request.recept;

import com.google.gson.annotations.SerializedName;

/**
 * Чек
 */
public class ReceptRequest {
    @SerializedName("document")
    private Document document;

    private ReceptRequest(Builder builder) {
        setDocument(builder.document);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The new builder points at the same Document as copy, so edits to that document affect both
     * requests.
     */
    public static Builder newBuilder(ReceptRequest copy) {
        Builder builder = new Builder();
        builder.document = copy.getDocument();
        return builder;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public String toString() {
        return "ReceptResponse{" +
                "document = '" + document + '\'' +
                "}";
    }

    public static final class Builder {
        private Document document;

        private Builder() {
        }

        public Builder withDocument(Document document) {
            this.document = document;
            return this;
        }

        public ReceptRequest build() {
            return new ReceptRequest(this);
        }
    }
}
