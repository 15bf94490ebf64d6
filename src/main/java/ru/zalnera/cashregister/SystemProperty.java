/*
 * Reads JVM system properties as long, string or boolean values, returning the given default when
 * a property is missing or only whitespace.
 */
package ru.zalnera.cashregister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemProperty {
    private static final Logger LOG = LoggerFactory.getLogger(SystemProperty.class);

    public static long readLong(String name, long defaultValue) {
        String stringResult = System.getProperty(name);
        if (null == stringResult || stringResult.trim().isEmpty()) {
            return defaultValue;
        }

        try {
            // The value is parsed untrimmed, so " 5 " fails and, like any non-numeric value, logs
            // a warning and returns the default.
            return Long.parseLong(stringResult);
        } catch (RuntimeException ex) {
            LOG.warn(
                    "Failed to parse configuration property {} with value {}, will use default one {}",
                    name, stringResult, defaultValue, ex
            );
            return defaultValue;
        }
    }

    public static String readString(String name, String defaultValue) {
        String stringResult = System.getProperty(name);
        if (null == stringResult || stringResult.trim().isEmpty()) {
            return defaultValue;
        }

        // Returned as set, untrimmed.
        return stringResult;
    }

    public static boolean readBool(String name, boolean defVal) {

        String  resultVal   = System.getProperty(name);

        if (resultVal == null || resultVal.trim().isEmpty()) {
            return defVal;
        }

        // A present value other than "true" in any letter case gives false rather than the
        // default, e.g. "yes" gives false.
        return Boolean.parseBoolean(resultVal);
    }

}
