/*
 * Holds the lines of a text document as a list of arbitrary objects under the JSON key lines,
 * built either through setters or through a Builder reached via newInstance(). newInstance() is
 * typed as FinalStep, which exposes only lines(...) and build(), so the Builder's addLines can be
 * called only through a reference typed as Builder.
 */
package ru.zalnera.cashregister.commons.kkt.mercury.request.text;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataText {

    @SerializedName("lines")
    private List<Object> lines = new ArrayList<>();

    public static DataText.FinalStep newInstance() {
        return new DataText.Builder();
    }

    /**
     * Does nothing, instead of throwing, if setLines(null) has cleared the list.
     */
    public void addLines(Object object) {
        if (lines != null) {
            lines.add(object);
        }
    }

    public void setLines(List<Object> lines) {
        this.lines = lines;
    }

    public List<Object> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return
                "DataCheck{" +
                        "lines = '" + lines + '\'' +
                        "}";
    }

    public static final class Builder implements DataText.FinalStep {
        private List<Object> lines = new ArrayList<>();

        public Builder() {
        }

        @Override
        public DataText.FinalStep lines(List<Object> lines) {
            this.lines = lines;
            return this;
        }

        public DataText.FinalStep addLines(Object object) {
            if (lines != null) {
                lines.add(object);
            }
            return this;
        }

        @Override
        public DataText build() {
            // The builder's list is handed over, not copied, so the built object and the builder
            // keep sharing it.
            DataText theObject = new DataText();
            theObject.lines = lines;
            return theObject;
        }
    }

    public interface FinalStep {

        DataText build();

        DataText.FinalStep lines(List<Object> lines);

    }
}
