/*
 * Declares one operation, reset, that every implementing processor must provide; nothing else is
 * required.
 */
package ru.zalnera.cashregister.commons.data.processor;

public interface Processor {

    void reset();

}
