/*
 * Holds the marking code block of a check item as a Gson-mapped object with four string fields. It
 * is built through a step interface whose Builder copies the values into a new instance on build.
 * Every builder step is optional and nothing is validated, so unset fields stay null. After
 * building, only processingMode can be changed, through its setter.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

import ru.zalnera.cashregister.commons.kkt.atol.datain.JsonBlock;

public class MarkingCode implements JsonBlock {
    @SerializedName("mark")
    private String mark;
    @SerializedName("type")
    private String type;
    @SerializedName("processingMode")
    private String processingMode;
    @SerializedName("status")
    private String status;
    /**
     * Static, so Gson leaves it out of each object's JSON; it holds a value callers can pass to
     * the type step.
     */
    public static String TypeAuto = "auto";

    public String getMark() {
        return mark;
    }

    /**
     * Supplies the type accessor that JsonBlock requires and returns the stored string as is.
     */
    @Override
    public String getType() {
        return type;
    }

    public String getProcessingMode() {
        return processingMode;
    }

    public void setProcessingMode(String processingMode) {
        this.processingMode = processingMode;
    }

    public static ItemStep newInstance() {
        return new Builder();
    }

    /**
     * A separate type from Item.ItemStep despite the shared simple name, so code that uses both
     * needs the qualified names.
     */
    public interface ItemStep {
        MarkingCode build();

        ItemStep mark(String mark);

        ItemStep type(String type);

        ItemStep processingMode(String processingMode);

        ItemStep status(String status);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("mark", mark)
                .append("type", type)
                .append("processingMode", processingMode)
                .append("status", status)
                .toString();
    }

    private static final class Builder implements ItemStep {

        private String mark;
        private String type;
        private String processingMode;
        private String status;

        @Override
        public ItemStep mark(String mark) {
            this.mark = mark;
            return this;

        }

        @Override
        public ItemStep type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public ItemStep processingMode(String processingMode) {
            this.processingMode = processingMode;
            return this;
        }

        @Override
        public ItemStep status(String status) {
            this.status = status;
            return this;
        }

        /**
         * Each call creates a new MarkingCode, so one builder can produce several independent
         * instances with the same values.
         */
        @Override
        public MarkingCode build() {
            MarkingCode theObject = new MarkingCode();
            theObject.mark = mark;
            theObject.type = type;
            theObject.processingMode = processingMode;
            theObject.status = status;
            return theObject;
        }
    }
}
