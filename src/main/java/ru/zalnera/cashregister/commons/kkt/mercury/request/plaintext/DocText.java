/*
 * Holds one printable document in three parallel forms (a list of image items, a bbcode string and
 * a plain string), which Gson maps to the JSON keys images, bbcode and plain, and offers a fluent
 * builder for it. The builder wraps a single instance from the start, so build() hands out that
 * same object, and any later with* call on the builder still changes it.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.plaintext;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocText {

    /**
     * When Gson serializes with its default settings, a null field here is left out of the JSON,
     * so a form that was never set is simply absent.
     */
    @SerializedName("images")
    private List<ImagesItem> images;

    @SerializedName("bbcode")
    private String bbcode;

    @SerializedName("plain")
    private String plain;

    public void setImages(List<ImagesItem> images) {
        this.images = images;
    }

    public List<ImagesItem> getImages() {
        return images;
    }

    public void setBbcode(String bbcode) {
        this.bbcode = bbcode;
    }

    public String getBbcode() {
        return bbcode;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public String getPlain() {
        return plain;
    }

    @Override
    public String toString() {
        return
                "Document{" +
                        "images = '" + images + '\'' +
                        ",bbcode = '" + bbcode + '\'' +
                        ",plain = '" + plain + '\'' +
                        "}";
    }

    public static final class DocumentTextBuilder {
        private DocText documentText;

        private DocumentTextBuilder() {
            documentText = new DocText();
        }

        public static DocumentTextBuilder aDocumentText() {
            return new DocumentTextBuilder();
        }

        public DocumentTextBuilder withImages(List<ImagesItem> images) {
            documentText.setImages(images);
            return this;
        }

        public DocumentTextBuilder withBbcode(String bbcode) {
            documentText.setBbcode(bbcode);
            return this;
        }

        public DocumentTextBuilder withPlain(String plain) {
            documentText.setPlain(plain);
            return this;
        }

        /**
         * Starts a new builder and copies the three fields over; the images list is passed by
         * reference, so both documents share one list.
         */
        public DocumentTextBuilder but() {
            return aDocumentText().withImages(documentText.getImages()).withBbcode(documentText.getBbcode()).withPlain(documentText.getPlain());
        }

        public DocText build() {
            return documentText;
        }
    }
}
