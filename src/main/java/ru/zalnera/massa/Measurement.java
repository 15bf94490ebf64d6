/*
 * Immutable scales reading made of a stability flag and a weight counted in steps of its Division,
 * compared by value.
 */
package ru.zalnera.massa;

import java.util.Objects;

public class Measurement {
    public final boolean stable;
    public final long weight;
    public final Division division;

    public Measurement(boolean stable, long weight, Division division) {
        this.stable = stable;
        this.weight = weight;
        this.division = division;
    }

    public long getWeightGramms() {
        return getWeightAs(Division.D_1_G);
    }

    /**
     * Scales the weight by the ratio of the two multipliers reduced by their gcd and rounds to the
     * nearest target step, e.g. 25 steps of D_100_MG to D_1_G gives gcd 100 and ratio 1/10, so 2.5
     * rounds to 3. A null division throws NullPointerException.
     */
    public long getWeightAs(Division convertTo) {
        long gcdValue = gcd(division.multiplier, convertTo.multiplier);
        long nominator = division.multiplier / gcdValue;
        long denominator = convertTo.multiplier / gcdValue;
        return Math.round(((double)weight) * nominator / denominator);
    }

    /**
     * Euclid's algorithm; the multipliers are positive, so it ends with a positive divisor.
     */
    private static long gcd(long a, long b) {
        if(b == 0) return Math.abs(a);
        return gcd(b, a % b);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Measurement that = (Measurement) o;
        return stable == that.stable &&
                weight == that.weight &&
                division == that.division;
    }

    @Override
    public int hashCode() {
        return Objects.hash(stable, weight, division);
    }

    @Override
    public String toString() {
        return "Measurement{" +
                "stable=" + stable +
                ", weight=" + weight +
                ", division=" + division +
                '}';
    }
}
