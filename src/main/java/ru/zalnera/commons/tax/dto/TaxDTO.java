/*
 * Plain bean for one tax: an id, a name and a rate kept as a BigDecimal numerator and denominator,
 * with setters that check nothing.
 */
package ru.zalnera.commons.tax.dto;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * One tax of a group; its rate is rateNumerator / rateDenominator (20/100 is 20 percent).
 */
public class TaxDTO {
    /**
     * Уникальный идентификатор налога
     */
    private UUID id;

    /**
     * Название налога
     */
    private String name;

    /**
     * TaxCalculator calls signum on both parts of the rate, so both must be set before a
     * calculation.
     */
    private BigDecimal rateNumerator;

    private BigDecimal rateDenominator;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getRateNumerator() {
        return rateNumerator;
    }

    public BigDecimal getRateDenominator() {
        return rateDenominator;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRateNumerator(BigDecimal rateNumerator) {
        this.rateNumerator = rateNumerator;
    }

    public void setRateDenominator(BigDecimal rateDenominator) {
        this.rateDenominator = rateDenominator;
    }
}
