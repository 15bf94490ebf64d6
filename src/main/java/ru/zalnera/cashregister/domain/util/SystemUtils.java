/*
 * Detects the host OS from the os.name property, checks on Windows whether a named tool process is
 * running by scanning tasklist output, reports whether the JVM is 64-bit, and shuts the
 * application down. Shutdown disconnects the cash register, on Windows writes and launches a
 * detached batch watchdog that force-kills this process after a delay, then exits the JavaFX
 * platform and halts the JVM.
 */
package ru.zalnera.cashregister.domain.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.kkt.CashRegisterException;
import ru.zalnera.cashregister.commons.kkt.CashRegisterHolder;

public final class SystemUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SystemUtils.class);

    private SystemUtils() { }

    public static OS getCurrentOs() {
        String OS_NAME = System.getProperty("os.name");
        if (OS_NAME == null) {
            throw new IllegalStateException("os.name not found");
        }

        OS_NAME = OS_NAME.toLowerCase(Locale.ENGLISH);

        // Constants are tried in declaration order and the first match wins; an underscore-joined
        // value lists several substrings, any one of which selects that OS, and reaching OTHER
        // returns it. For "Linux", lowered to "linux", WIN and MAC miss and the UNIX part "nux"
        // matches.
        for (OS os : OS.values()) {
            if (os.getValue() == null) {
                return OS.OTHER;
            }
            if (os.getValue().contains("_")) {
                String[] values = os.getValue().split("_");
                for (String value : values) {
                    if (OS_NAME.contains(value)) {
                        return os;
                    }
                }
            } else if (OS_NAME.contains(os.getValue())) {
                return os;
            }
        }

        return OS.OTHER;
    }

    public static boolean checkToolRunning() throws UnsupportedOSException {
        if (getCurrentOs() == OS.WIN) {
            // If tasklist could not be run the list is null and requireNonNull throws
            // NullPointerException; the search is a plain substring test over the whole output.
            return Objects.requireNonNull(getAllWindowsProcess()).contains("TradeOnlineTool.exe");
        } else {
            throw new UnsupportedOSException();
        }
    }

    public static boolean is64Bit() {
        // If the property is absent, getProperty returns null and this throws
        // NullPointerException.
        return System.getProperty("sun.arch.data.model").contains("64");
    }

    public static class UnsupportedOSException extends RuntimeException {
        UnsupportedOSException() { }
    }

    private static String getAllWindowsProcess() {
        String result = null;

        ProcessBuilder processBuilder = new ProcessBuilder("tasklist.exe");
        try {
            Process process = processBuilder.start();
            result = processToString(process.getInputStream());
        } catch (IOException e) {
            LOG.error("Failed to getAllWindowsProcess", e);
        }
        return result;
    }

    private static String processToString(InputStream inputStream) {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream gives an empty string. Closing the scanner also closes the
        // stream.
        try (java.util.Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    public enum OS {
        WIN("win"),
        MAC("mac"),
        UNIX("nix_nux_aix_bsd"),
        OTHER(null);

        private final String value;

        OS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static void shutdownApp() {
        LOG.debug("shutdownApp");

        try {
            CashRegisterHolder.getInstance2().disconnect();
        } catch (CashRegisterException e) {
            LOG.error("shutdownApp CashRegisterHolder disconnect exception " + e.getMessage());
        }

        if (getCurrentOs() == OS.WIN) {
            try {
                String processName = ManagementFactory.getRuntimeMXBean().getName();
                // The runtime name is split at '@' and its first part parsed as the pid; a
                // non-numeric part throws, the catch below logs it, and no watchdog starts.
                long pid = Long.parseLong(processName.split("@")[0]);

                LOG.debug("processName = {}, pid = {}", processName, pid);

                startKillWatchdog(pid);
            } catch (Exception e) {
                LOG.error("shutdownApp exception " + e.getMessage());
            }
        }

        Platform.exit();
        // halt(0) ends the JVM at once without running shutdown hooks, so the watchdog must be
        // launched before this point.
        Runtime.getRuntime().halt(0);
    }

    // Writes a batch script that force-kills this process after a delay and starts it detached
    private static void startKillWatchdog(long pid) throws IOException {
        // Script and log sit under the user's home directory and carry the pid in their names, so
        // runs for different processes use different files.
        Path dir = Paths.get(System.getProperty("user.home"), "javafx-shutdown");
        Files.createDirectories(dir);

        Path bat = dir.resolve("kill-javafx-" + pid + ".bat");
        Path log = dir.resolve("kill-javafx-" + pid + ".log");

        // The script waits 3 seconds, logs whether the pid is still listed, tries Stop-Process and
        // then wmic, logs each ERRORLEVEL and the listing afterwards; lines end in CRLF for cmd.
        String script = "@echo off\r\n"
                + "echo START %date% %time% >> \"" + log + "\"\r\n"
                + "echo PID=" + pid + " >> \"" + log + "\"\r\n"
                + "timeout /t " + 3 + " /nobreak > nul\r\n"
                + "echo --- tasklist before --- >> \"" + log + "\"\r\n"
                + "tasklist /FI \"PID eq " + pid + "\" >> \"" + log + "\" 2>&1\r\n"
                + "echo --- powershell kill --- >> \"" + log + "\"\r\n"
                + "powershell.exe -NoProfile -ExecutionPolicy Bypass -Command \"Stop-Process -Id " + pid + " -Force\" >> \"" + log + "\" 2>&1\r\n"
                + "echo ERRORLEVEL after powershell=%ERRORLEVEL% >> \"" + log + "\"\r\n"
                + "echo --- wmic kill --- >> \"" + log + "\"\r\n"
                + "wmic process where \"ProcessId=" + pid + "\" call terminate >> \"" + log + "\" 2>&1\r\n"
                + "echo ERRORLEVEL after wmic=%ERRORLEVEL% >> \"" + log + "\"\r\n"
                + "echo --- tasklist after --- >> \"" + log + "\"\r\n"
                + "tasklist /FI \"PID eq " + pid + "\" >> \"" + log + "\" 2>&1\r\n"
                + "echo END %date% %time% >> \"" + log + "\"\r\n"
                + "exit /b 0\r\n";
        // Files.write with no options creates or truncates, so a leftover script for the same pid
        // is overwritten.
        Files.write(bat, script.getBytes(StandardCharsets.UTF_8));

        // start opens a new minimized window titled kill-javafx, so the script runs as its own
        // process and keeps going after the JVM halts.
        new ProcessBuilder("cmd.exe", "/c", "start", "\"kill-javafx\"", "/min", "cmd.exe", "/c", "\"" + bat + "\"")
                .start();
    }
}
