/*
 * Maps the JVM's os.name to one of four families, tested in a fixed order, and reads the version
 * from os.version.
 */
package ru.zalnera.cashregister.domain.util;

import java.util.Locale;

/**
 * The operating system the till runs on, as the JVM reports it.
 */
public final class OSInfo {
    public enum OS {
        WINDOWS, LINUX, MAC, OTHER;

        public String getVersion() {
            return System.getProperty("os.version");
        }
    }

    private OSInfo() {
    }

    public static OS getOs() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OS.WINDOWS;
        }
        if (name.contains("linux")) {
            return OS.LINUX;
        }
        // Any name containing "mac" that did not match before is MAC; an unset os.name defaults to
        // "" and falls through to OTHER.
        return name.contains("mac") ? OS.MAC : OS.OTHER;
    }
}
