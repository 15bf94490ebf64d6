/*
 * Plain holder for a tax group's UUID and its set of TaxDTO entries; the set is returned as stored
 * and is null until set.
 */
package ru.zalnera.commons.tax.dto;

import java.util.Set;
import java.util.UUID;

public class TaxGroupDTO {

    /**
     * Идентификатор группы
     */
    private UUID id;

    /**
     * Список налогов в группе
     */
    private Set<TaxDTO> taxes;

    public UUID getId() {
        return id;
    }

    public Set<TaxDTO> getTaxes() {
        return taxes;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setTaxes(Set<TaxDTO> taxes) {
        this.taxes = taxes;
    }
}
