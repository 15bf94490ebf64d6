/*
 * Top-level body of a rich-text print request: it wraps one DocText under the JSON key document
 * together with a protocol number and a version string. The field initializers set protocol to 1
 * and version to "1.0". The builder starts from a fresh instance, so these defaults hold unless
 * withProtocol or withVersion overrides them. As with DocText, the builder changes one instance
 * and build() returns it without copying, so calls made after build() change the request that was
 * already returned.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.plaintext;

import com.google.gson.annotations.SerializedName;

public class PrintRichTextRequest {

    /**
     * protocol is a primitive int, so Gson always writes it, while a null document is left out
     * under Gson's default settings.
     */
    @SerializedName("protocol")
    private int protocol = 1;

    @SerializedName("document")
    private DocText document;

    @SerializedName("version")
    private String version = "1.0";

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setDocument(DocText document) {
        this.document = document;
    }

    public DocText getDocument() {
        return document;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return
                "PrintRichTextRequest{" +
                        "protocol = '" + protocol + '\'' +
                        ",document = '" + document + '\'' +
                        ",version = '" + version + '\'' +
                        "}";
    }

    public static final class PrintRichTextRequestBuilder {
        private PrintRichTextRequest printRichTextRequest;

        private PrintRichTextRequestBuilder() {
            printRichTextRequest = new PrintRichTextRequest();
        }

        public static PrintRichTextRequestBuilder aPrintRichTextRequest() {
            return new PrintRichTextRequestBuilder();
        }

        public PrintRichTextRequestBuilder withProtocol(int protocol) {
            printRichTextRequest.setProtocol(protocol);
            return this;
        }

        public PrintRichTextRequestBuilder withDocument(DocText document) {
            printRichTextRequest.setDocument(document);
            return this;
        }

        public PrintRichTextRequestBuilder withVersion(String version) {
            printRichTextRequest.setVersion(version);
            return this;
        }

        /**
         * The copy shares the same DocText object, so a change made to it through one request
         * shows in the other.
         */
        public PrintRichTextRequestBuilder but() {
            return aPrintRichTextRequest().withProtocol(printRichTextRequest.getProtocol()).withDocument(printRichTextRequest.getDocument()).withVersion(printRichTextRequest.getVersion());
        }

        public PrintRichTextRequest build() {
            return printRichTextRequest;
        }
    }
}
