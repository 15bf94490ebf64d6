/*
 * Carries one stock-keeping unit from a remote response: identifiers, name, codes, flags, unit of
 * measure, derived attribute values and barcodes. The unit and barcode types are local database
 * models, so parsed objects carry them directly without a separate remote type.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.local.db.model.BarCode;
import ru.zalnera.cashregister.commons.repo.local.db.model.Uom;

public class SkuRemote implements Serializable {
    public final String id;
    public final String name;
    public final String code;
    public final boolean committent;
    /**
     * Only the vendor code and the barcodes use annotated keys ("vendor_code" and "gtin_list");
     * every other field is matched to a JSON key by its own name.
     */
    @SerializedName("vendor_code")
    public final String vendorCode;
    public final boolean packaged;

    public final Uom uom;

    public final List<AttributeValueRemote> derivatives;

    @SerializedName("gtin_list")
    public final List<BarCode> barcodes;

    public SkuRemote(String id, String name, String code, boolean committent, String vendorCode,
                     boolean packaged, Uom uom, List<AttributeValueRemote> derivatives, List<BarCode> barcodes) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.committent = committent;
        this.vendorCode = vendorCode;
        this.packaged = packaged;
        this.uom = uom;
        this.derivatives = derivatives;
        this.barcodes = barcodes;
    }
}
