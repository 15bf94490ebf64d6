/*
 * Describes a division from the server with its id, name, kpp, address, and two lists: cash
 * registers and cash register places. findCashRegisterId links the local register model to a
 * server id by serial number, and equality depends on id alone.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.kkt.config.CashRegisterModel;

public class DivisionDetails implements Serializable {
    public final String id;
    public final String name;
    public final String kpp;
    @SerializedName("cash_registers")
    public final List<CashRegisterDetails> cashRegisters;
    @SerializedName("cash_register_places")
    public final List<CashRegisterPlacesDetails> cashRegisterPlacesDetails;
    public final DivisionAddressDto address;

    public DivisionDetails(String id, String name, String kpp, List<CashRegisterDetails> cashRegisters, List<CashRegisterPlacesDetails> cashRegisterPlacesDetails, DivisionAddressDto address) {
        this.id = id;
        this.name = name;
        this.kpp = kpp;
        this.cashRegisters = cashRegisters;
        this.cashRegisterPlacesDetails = cashRegisterPlacesDetails;
        this.address = address;
    }

    /**
     * Returns the id of the first register whose serialNumber equals the model's, or null if the
     * model has no serial or nothing matches; with serial "A1" and registers "B2", "A1", it
     * returns the second one's id. If the serial is not null, cashRegisters must not be null.
     */
    public String findCashRegisterId(CashRegisterModel model) {
        String localSerialNumber = model.getSerialNumber();
        if (localSerialNumber != null) {
            // If two registers share a serial, the earlier one in list order wins.
            for (CashRegisterDetails registerDetails : this.cashRegisters) {
                if (registerDetails.serialNumber.equals(localSerialNumber)) {
                    return registerDetails.id;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DivisionDetails that = (DivisionDetails) o;

        // Ids equal or both null make two divisions equal, and all other fields are ignored;
        // hashCode also uses only the id, so the two stay consistent in hash sets.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
