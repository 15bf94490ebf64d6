/*
 * Checked exception thrown by RxWeight.getInstance when no scales connection exists.
 */
package ru.zalnera.cashregister.domain.util.scales;

public class ScalesConnectionException extends Exception {
}
