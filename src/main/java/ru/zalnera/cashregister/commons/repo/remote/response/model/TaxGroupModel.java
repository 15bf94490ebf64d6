/*
 * Pairs a tax group's id and name with the taxes it contains. Each tax gives its rate as an
 * integer numerator over a denominator, plus a type string.
 */
package ru.zalnera.cashregister.commons.repo.remote.response.model;

import java.io.Serializable;
import java.util.List;

public class TaxGroupModel implements Serializable {

    public final String id;

    public final String name;

    public final List<TaxModel> taxModels;

    public TaxGroupModel(String id, String name, List<TaxModel> taxModels) {
        this.id = id;
        this.name = name;
        this.taxModels = taxModels;
    }

    /**
     * TaxModel is a non-static inner class, so each instance holds a reference to an enclosing
     * TaxGroupModel, and Java serialization of a TaxModel writes that outer group as well.
     */
    public class TaxModel implements Serializable {

        public final String id;

        public final String name;

        public final int numerator;

        public final int denominator;

        public final String type;

        public TaxModel(String id, String name, int numerator, int denominator, String type) {
            this.id = id;
            this.name = name;
            this.numerator = numerator;
            this.denominator = denominator;
            this.type = type;
        }
    }
}
