package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;
import java.util.List;

/**
 * A company with its organization (legal requisites and tax modes) and, when read one by one,
 * its divisions.
 */
public class CompanyDetails implements Serializable {
    public final String id;
    public final String name;
    public final OrganizationDetails organization;
    /**
     * Check this for null before iterating. The key comes only when a company is read by itself.
     */
    public final List<DivisionDetails> divisions;

    public CompanyDetails(String id, String name, OrganizationDetails organization, List<DivisionDetails> divisions) {
        this.id = id;
        this.name = name;
        this.organization = organization;
        this.divisions = divisions;
    }
}
