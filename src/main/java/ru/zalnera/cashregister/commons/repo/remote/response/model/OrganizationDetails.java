/*
 * Holds an organization's legal requisites together with its list of tax modes, as read from a
 * remote response; Gson fills both fields from the snake_case keys named in the annotations.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrganizationDetails implements Serializable {

    @SerializedName("legal_requisites")
    public final LegalRequisites legalRequisites;
    @SerializedName("tax_modes")
    public final List<TaxMode> taxModeList;

    public OrganizationDetails(LegalRequisites legalRequisites, List<TaxMode> taxModeList) {
        this.legalRequisites = legalRequisites;
        this.taxModeList = taxModeList;
    }
}
