package ru.zalnera.cashregister.commons.egais.model;

/**
 * Маркер, означающий что для сериализации/десериализации данного класса
 * используется библиотека Simple Framework
 */
public interface SimpleXmlMarker {

}
