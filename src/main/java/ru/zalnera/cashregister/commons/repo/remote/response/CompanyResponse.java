/*
 * Holds one company: its id, its organization details and its list of divisions, each matched to
 * JSON by field name.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.DivisionDetails;
import ru.zalnera.cashregister.commons.repo.remote.response.model.OrganizationDetails;

public class CompanyResponse implements Serializable {

    public final String id;

    public final OrganizationDetails organization;

    /**
     * The list reference is kept as passed in, so later changes the caller makes to that list show
     * through here.
     */
    public final List<DivisionDetails> divisions;

    public CompanyResponse(String id, OrganizationDetails organization, List<DivisionDetails> divisions) {
        this.id = id;
        this.organization = organization;
        this.divisions = divisions;
    }
}
