/*
 * Request body for the check call. The Builder collects the code list, and build() hands it to the
 * private constructor; Gson writes that list under the "codes" key.
 */
package ru.zalnera.cashregister.commons.repo.remote.api.honestsign.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HonestSignRequest {

    @SerializedName("codes")
    private final List<String> codes;

    private HonestSignRequest(Builder builder) {
        // The list reference is stored as given, so later changes to the caller's list show up in
        // the request. Without withCodes the field stays null.
        codes = builder.codes;
    }

    public List<String> getCodes() {
        return codes;
    }

    @Override
    public String toString() {
        return "HonestSignRequest{" +
                "codes = '" + codes + '\'' +
                "}";
    }


    public static final class Builder {
        private List<String> codes;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder withCodes(List<String> val) {
            codes = val;
            return this;
        }

        public HonestSignRequest build() {
            return new HonestSignRequest(this);
        }
    }
}
