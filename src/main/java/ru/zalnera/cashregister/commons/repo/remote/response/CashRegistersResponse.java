/*
 * Holds one page of cash register details together with the offset and total count sent alongside
 * it.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CashRegisterDetails;

public class CashRegistersResponse implements Serializable {

    /**
     * Both ints are stored as received, and nothing here checks them against items.size().
     */
    public final int offset;

    public final int total;

    public final List<CashRegisterDetails> items;

    public CashRegistersResponse(int offset, int total, List<CashRegisterDetails> items) {
        this.offset = offset;
        this.total = total;
        this.items = items;
    }
}
