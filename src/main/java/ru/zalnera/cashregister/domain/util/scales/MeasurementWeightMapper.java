/*
 * Converts a raw scale reading into a Weight by multiplying its count by the size of its division
 * unit.
 */
package ru.zalnera.cashregister.domain.util.scales;

import java.math.BigDecimal;

import ru.zalnera.cashregister.domain.util.Weight;
import ru.zalnera.massa.Measurement;

public class MeasurementWeightMapper {

    public Weight toWeight(Measurement measurement) {
        Weight weight = null;

        // For example, a count of 125 with D_10_G becomes 1250 grams, and with D_100_MG it becomes
        // 12500 milligrams, which is 12.5 g. A division not listed leaves the result null.
        switch (measurement.division){
            case D_1_G :
                weight = Weight.fromGrams(new BigDecimal(measurement.weight));
                break;

            case D_1_KG :
                weight = Weight.fromKilos(new BigDecimal(measurement.weight));
                break;

            case D_10_G :
                weight = Weight.fromGrams(new BigDecimal(measurement.weight).multiply(new BigDecimal(10)));
                break;

            case D_100_G :
                weight = Weight.fromGrams(new BigDecimal(measurement.weight).multiply(new BigDecimal(100)));
                break;

            case D_100_MG :
                weight = Weight.fromMilligrams(new BigDecimal(measurement.weight).multiply(new BigDecimal(100)));
                break;
        }

        return weight;
    }
}
