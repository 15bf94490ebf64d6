/*
 * XML element Bottle, listed inside a Cheque. Price and barcode are required attributes, and ean
 * and volume are optional. Simple XML fills these fields through the no-arg constructor and the
 * field annotations, so every attribute is read and written as a plain string. The setters let the
 * framework or callers change values after construction.
 */
package ru.zalnera.cashregister.commons.egais.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Bottle")
public class Bottle implements SimpleXmlMarker {

    @Attribute
    private String price;

    @Attribute
    private String barcode;

    /**
     * эан - штрих-код продаваемой алкогольной продукции<br/>
     * код еан/штрих-код должен совпадать с кодом в документе АлкП-сообщение!<br/>
     */
    @Attribute(required = false)
    private String ean;

    /**
     * With required false, a missing volume attribute leaves the field null when XML is read.
     */
    @Attribute(required = false)
    private String volume;

    public Bottle() {
    }

    public Bottle(String price, String barcode, String ean, String volume) {
        this.price = price;
        this.barcode = barcode;
        this.ean = ean;
        this.volume = volume;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String value) {
        this.price = value;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String value) {
        this.barcode = value;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String value) {
        this.ean = value;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String value) {
        this.volume = value;
    }
}
