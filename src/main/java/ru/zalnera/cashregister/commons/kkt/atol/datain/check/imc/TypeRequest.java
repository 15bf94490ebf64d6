/*
 * A request is made through the nested builder: aTypeRequest creates an empty instance, withType
 * sets its one field and returns the same builder for chaining, and build hands back that
 * instance.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check.imc;

import com.google.gson.annotations.SerializedName;

/**
 * JSON task that carries only its "type", such as clearing the marking code validation result.
 */
public class TypeRequest {

    @SerializedName("type")
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static final class TypeRequestBuilder {
        private final TypeRequest typeRequest;

        private TypeRequestBuilder() {
            typeRequest = new TypeRequest();
        }

        public static TypeRequestBuilder aTypeRequest() {
            return new TypeRequestBuilder();
        }

        public TypeRequestBuilder withType(String type) {
            typeRequest.setType(type);
            return this;
        }

        /**
         * Returns the same instance each time rather than a copy, so calling withType after build
         * changes a request already handed out.
         */
        public TypeRequest build() {
            return typeRequest;
        }
    }

    @Override
    public String toString() {
        return "TypeRequest{" +
                        "type = '" + type + '\'' +
                        "}";
    }
}
