/*
 * Gson-mapped pair of an int tag and a string value. TagValueBuilder fills the one TagValue it
 * creates along with itself, and build() returns that same object each time.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.text;

import com.google.gson.annotations.SerializedName;

/**
 * Tagged line of a text document, such as a QR code under tag 3006.
 */
public class TagValue {

    /**
     * An unset tag stays 0 and is still written, since Gson serializes primitive fields.
     */
    @SerializedName("tag")
    private int tag;

    @SerializedName("value")
    private String value;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TagValue{" +
                "tag = '" + tag + '\'' +
                ",value = '" + value + '\'' +
                "}";
    }

    /**
     * Writes straight into a single instance. Calling build() twice yields the same object, and a
     * with... call after build() changes the object already returned.
     */
    public static final class TagValueBuilder {
        private final TagValue tagValue = new TagValue();

        public TagValueBuilder withTag(int tag) {
            tagValue.setTag(tag);
            return this;
        }

        public TagValueBuilder withValue(String value) {
            tagValue.setValue(value);
            return this;
        }

        public TagValue build() {
            return tagValue;
        }
    }
}
