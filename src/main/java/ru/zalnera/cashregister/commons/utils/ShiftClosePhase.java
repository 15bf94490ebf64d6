/*
 * Progress stages a shift close reports: CLOSING first, then UPLOADING.
 */
package ru.zalnera.cashregister.commons.utils;

public enum ShiftClosePhase {
    CLOSING,
    UPLOADING
}
