/*
 * Lists the known fiscal document format versions with their dotted names. It resolves a constant
 * from either a name string or an integer code.
 */
package ru.zalnera.cashregister.commons.kkt;

public enum FFD {
    FFD_10("1.0"),
    FFD_11("1.1"),
    FFD_105("1.05"),
    FFD_12("1.2");
    private final String ffdName;

    FFD(String ffdName) {
        this.ffdName = ffdName;
    }

    public String getFfdName() {
        return ffdName;
    }

    public static FFD ffdValueOf(String ffdName) {
        // Case-insensitive match on the dotted name; unknown or null input falls back to `FFD_12`.
        for (FFD ffd : FFD.values()) {
            if (ffd.ffdName.equalsIgnoreCase(ffdName)) {
                return ffd;
            }
        }
        return FFD_12;
    }

    public static FFD ffdValueOf(Integer ffdName){
        // Maps 1, 2 and 3 to 1.05, 1.0 and 1.1, and any other value to null. A null `Integer`
        // throws `NullPointerException` on unboxing.
        switch (ffdName){
            case 1:
                return FFD_105;
            case 2:
                return FFD_10;
            case 3:
                return FFD_11;
            default:
                return null;
        }
    }
}
