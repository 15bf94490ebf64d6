package ru.zalnera.cashregister.commons.repo.remote.api.yapay;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Reads an amount given as a JSON number or as a string, such as 12.50, "12.50", "12,50" or "";
 * null, an empty string or text that is not a number read as null. Amounts are written as numbers.
 */
public class LenientBigDecimalAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value);
        }
    }

    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also takes a JSON number token and returns its text, so both forms go through
        // here. For example, "1 234,50" becomes "1234.50".
        String raw = in.nextString().trim().replace(" ", "").replace(',', '.');
        if (raw.isEmpty()) {
            return null;
        }
        // Text such as "12.5.0" yields null instead of failing the whole parse.
        try {
            return new BigDecimal(raw);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
