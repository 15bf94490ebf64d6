/*
 * Holds the cashier block of a check, a name and a VATIN, serialized by Gson under those keys.
 * Outside this class it is created through the step builder, whose build copies both values into a
 * new instance.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

public class Operator {

    /**
     * Both fields are public, so although the class offers only getters, code can still reassign
     * them directly.
     */
    @SerializedName("name")
    public String name;
    @SerializedName("vatin")
    public String vatin;

    private Operator() {
    }

    public static OperatorStep newInstance() {
        return new Builder();
    }

    public interface OperatorStep {
        Operator build();

        OperatorStep name(String name);

        OperatorStep vatin(String vatin);
    }

    public String getName() {
        return name;
    }

    public String getVatin() {
        return vatin;
    }

    private static final class Builder implements OperatorStep {

        private String name;
        private String vatin;

        @Override
        public OperatorStep name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public OperatorStep vatin(String vatin) {
            this.vatin = vatin;
            return this;
        }


        @Override
        public Operator build() {
            Operator theObject = new Operator();
            theObject.name = name;
            theObject.vatin = vatin;
            return theObject;
        }
    }
}
