/*
 * Fiscal property for check requests, built through setters or the nested builder and then placed
 * in DataCheck.fiscprops. Items nest through their own fiscprops list, and toString walks that
 * tree through each child's toString. The builder writes straight into one instance it creates up
 * front, so build returns that same object rather than a fresh one.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckFiscpropsItem {

    @SerializedName("tag")
    private int tag;

    /**
     * The explicit null matches the field's default; with Gson's default settings a null printable
     * is left out of the serialized JSON.
     */
    @SerializedName("printable")
    private String printable = null;

    @SerializedName("value")
    private String value;

    @SerializedName("caption")
    private String caption;

    @SerializedName("fiscprops")
    private List<CheckFiscpropsItem> fiscprops = null;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setPrintable(String printable) {
        this.printable = printable;
    }

    public String getPrintable() {
        return printable;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setFiscprops(List<CheckFiscpropsItem> fiscprops) {
        this.fiscprops = fiscprops;
    }

    public List<CheckFiscpropsItem> getFiscprops() {
        return fiscprops;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    @Override
    public String toString() {
        return
                "CheckFiscpropsItem{" +
                        "tag = '" + tag + '\'' +
                        ",caption = '" + caption + '\'' +
                        ",printable = '" + printable + '\'' +
                        ",value = '" + value + '\'' +
                        ",fiscprops = '" + fiscprops + '\'' +
                        "}";
    }

    /**
     * build hands out the wrapped instance, so any with call made after build changes the object
     * already returned; use but or a new builder for each item.
     */
    public static final class CheckFiscpropsItemBuilder {
        private CheckFiscpropsItem checkFiscpropsItem;

        private CheckFiscpropsItemBuilder() {
            checkFiscpropsItem = new CheckFiscpropsItem();
        }

        /**
         * This is the only way to get a builder, since the constructor is private.
         */
        public static CheckFiscpropsItemBuilder aCheckFiscpropsItem() {
            return new CheckFiscpropsItemBuilder();
        }

        public CheckFiscpropsItemBuilder withTag(int tag) {
            checkFiscpropsItem.setTag(tag);
            return this;
        }

        public CheckFiscpropsItemBuilder withPrintable(String printable) {
            checkFiscpropsItem.setPrintable(printable);
            return this;
        }

        public CheckFiscpropsItemBuilder withValue(String value) {
            checkFiscpropsItem.setValue(value);
            return this;
        }

        public CheckFiscpropsItemBuilder withCaption(String caption) {
            checkFiscpropsItem.setCaption(caption);
            return this;
        }

        public CheckFiscpropsItemBuilder withFiscprops(List<CheckFiscpropsItem> fiscprops) {
            checkFiscpropsItem.setFiscprops(fiscprops);
            return this;
        }

        /**
         * Starts a new builder with a fresh item and copies each field into it. The fiscprops list
         * is copied by reference, so both items share one child list.
         */
        public CheckFiscpropsItemBuilder but() {
            return aCheckFiscpropsItem().withTag(checkFiscpropsItem.getTag()).withPrintable(checkFiscpropsItem.getPrintable()).withValue(checkFiscpropsItem.getValue()).withCaption(checkFiscpropsItem.getCaption()).withFiscprops(checkFiscpropsItem.getFiscprops());
        }

        public CheckFiscpropsItem build() {
            return checkFiscpropsItem;
        }
    }
}
