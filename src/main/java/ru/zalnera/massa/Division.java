/*
 * Scale resolutions, each mapping the code reported with a reading to its step size in milligrams.
 */
package ru.zalnera.massa;

public enum Division {
    D_100_MG(0, 100),  // 0.1g
    D_1_G(1, 1000),    // 1g
    D_10_G(2, 10_000),  // 10g
    D_100_G(3, 100_000), // 100g
    D_1_KG(4, 1_000_000); // 1kg

    private final long code;
    public final long multiplier;

    Division(long code, long multiplier) {
        this.code = code;
        this.multiplier = multiplier;
    }

    /**
     * Linear search over the values; an unknown code yields null rather than an exception.
     */
    public static final Division fromCode(long code) {
        for (Division d: values()) {
            if (d.code == code) {
                return d;
            }
        }
        return null;
    }
}
