/*
 * Contract for JSON request parts that report their kind as a string through getType.
 */
package ru.zalnera.cashregister.commons.kkt.atol.datain;

public interface JsonBlock {
    String getType();
}
