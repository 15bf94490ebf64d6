/*
 * Holds one page of company details, in the same offset, total and items shape as the cash
 * register listing.
 */
package ru.zalnera.cashregister.commons.repo.remote.response;

import java.io.Serializable;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.response.model.CompanyDetails;

public class CompaniesResponse implements Serializable {

    /**
     * Both values are stored as received, and nothing here relates offset or total to the items
     * list.
     */
    public final int offset;

    public final int total;

    public final List<CompanyDetails> items;

    public CompaniesResponse(int offset, int total, List<CompanyDetails> items) {
        this.offset = offset;
        this.total = total;
        this.items = items;
    }
}
