/*
 * Holds the domain settings received in one response: tax groups, catalog and alcohol settings,
 * payment types, company and division tax modes, and a last update time. Every field carries
 * @SerializedName, so the JSON keys use underscores while the Java names use camel case. The
 * constructor only copies references, so these lists and settings objects are shared with whoever
 * built them. All fields are final, so an instance cannot be changed after construction.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.AlcoholSettings;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CatalogSettings;
import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyTaxModeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionTaxModeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.PaymentTypeDto;
import ru.zalnera.cashregister.commons.repo.remote.response.model.TaxGroupModel;

public class DomainSettingsResponse implements Serializable {

    @SerializedName("tax_groups")
    public final List<TaxGroupModel> taxGroups;

    @SerializedName("catalog_settings")
    public final CatalogSettings catalogSettings;

    @SerializedName("alcohol_settings")
    public final AlcoholSettings alcoholSettings;

    @SerializedName("payment_types")
    public final List<PaymentTypeDto> paymentTypes;

    /**
     * This is a primitive long, so an absent last_update reads as 0. The other fields are
     * references and read as null when their keys are absent.
     */
    @SerializedName("last_update")
    public final long lastUpdate;

    @SerializedName("company_tax_modes")
    public final List<CompanyTaxModeDto> companyTaxModes;

    @SerializedName("division_tax_modes")
    public final List<DivisionTaxModeDto> divisionTaxModes;

    /**
     * The two tax mode lists have different element types, so swapping them by position fails to
     * compile. No argument is checked for null.
     */
    public DomainSettingsResponse(List<TaxGroupModel> taxGroups, CatalogSettings catalogSettings,
                                  AlcoholSettings alcoholSettings, List<PaymentTypeDto> paymentTypes, long lastUpdate,
                                  List<CompanyTaxModeDto> companyTaxModes, List<DivisionTaxModeDto> divisionTaxModes) {
        this.taxGroups = taxGroups;
        this.catalogSettings = catalogSettings;
        this.alcoholSettings = alcoholSettings;
        this.paymentTypes = paymentTypes;
        this.lastUpdate = lastUpdate;
        this.companyTaxModes = companyTaxModes;
        this.divisionTaxModes = divisionTaxModes;
    }
}
