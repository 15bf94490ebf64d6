package ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.cashboxstatus;

import com.google.gson.annotations.SerializedName;

import ru.zalnera.cashregister.commons.kkt.mercury.CashboxBlock;
import ru.zalnera.cashregister.commons.kkt.mercury.ffd12.response.ResultResponse;

/**
 * Reply of cashboxstatus.json: the result code and the register status. Stored by the connector
 * as its CashboxBlock.
 */
public class CashBoxStatusResponse extends ResultResponse implements CashboxBlock {

    /**
     * Null when the reply has no "status" key.
     */
    @SerializedName("status")
    private Status status;

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The parent's text already holds the class name, result and message. A null status prints
        // as 'null'.
        return super.toString() + "{status = '" + status + "'}";
    }
}
