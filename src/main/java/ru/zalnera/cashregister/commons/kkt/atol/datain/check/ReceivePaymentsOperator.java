/*
 * Holds a single list, written under "phones" by Gson; setPhones keeps the caller's list itself,
 * so later edits to that list reach the output.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain.check;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Payment acceptance operator block of agentInfo: only its phone numbers.
 */
public class ReceivePaymentsOperator {

    @SerializedName("phones")
    private List<String> phones;

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public List<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        return "ReceivePaymentsOperator{" +
                        "phones = '" + phones + '\'' +
                        "}";
    }
}
