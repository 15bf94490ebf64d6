/*
 * Holds the application version as one string constant.
 */
package ru.zalnera.cashregister;

public class Version {
    public static final String VERSION = "1.13.7";
}
