package ru.zalnera.cashregister.commons.kkt.shtrih.connector;

/**
 * Выравнивание 2д-картинки в чеке/отчете/документе.
 */
public enum ShtrihBarcodeAlignment {

    /**
     * посередине
     */
    baCenter,
    /**
     * по левому краю
     */
    baLeft,
    /**
     * по правому краю
     */
    baRight

}
