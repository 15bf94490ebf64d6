/*
 * Gson-mapped pair of fields written under the keys named in their annotations; the setters store
 * values as given, without checks, and toString quotes each value for logging.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paying agent block of agentInfo: the agent operation and its phone numbers.
 */
public class PayingAgent {

    @SerializedName("operation")
    private String operation;

    /**
     * The list reference is kept, so changes to it after setPhones show up when the object is
     * serialized.
     */
    @SerializedName("phones")
    private List<String> phones;

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        return "PayingAgent{" +
                        "operation = '" + operation + '\'' +
                        ",phones = '" + phones + '\'' +
                        "}";
    }
}
