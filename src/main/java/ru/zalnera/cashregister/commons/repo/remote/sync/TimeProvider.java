package ru.zalnera.cashregister.commons.repo.remote.sync;

/**
 * Supplies the manual-sync policy clock in milliseconds.
 */
public interface TimeProvider {
    /**
     * Returns the current time in milliseconds.
     */
    long nowMillis();
}
