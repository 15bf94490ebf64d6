package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

/**
 * Значения данного типа используются для задания формата разбора бинарных данных при чтении данных параметра.
 */
public enum ShtrihBinaryConversion {

    /**
     * Raw binary values are kept as read, with no string conversion.
     */
    BINARY_CONVERSION_NONE,
    BINARY_CONVERSION_HEX

}
