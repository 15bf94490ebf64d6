/*
 * One position of the cheque content, made of barcode, EAN, price and volume, each written under
 * the ck prefix in that fixed order.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

/**
 * The Order annotation fixes the child sequence regardless of field order in the class. Each name
 * listed there must match an element name exactly.
 */
@Root(name = "Catering")
@Order(elements = {"Barcode", "EAN", "Price", "Volume"})
public class CateringV4 implements SimpleXmlMarker {

    @Element(name = "Barcode")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String barcode;
    @Element(name = "EAN")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String ean;
    // Price is carried as text, so its number format is left to whoever builds the object.
    @Element(name = "Price")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String price;
    // Optional on read: when Volume is absent, the field keeps its default of 0. Because it is a
    // primitive it is never null, so it is always written, even when it is 0.
    @Element(name = "Volume", required = false)
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private int volume;

    public CateringV4() {
    }

    public CateringV4(String barcode, String ean, String price, int volume) {
        this.barcode = barcode;
        this.ean = ean;
        this.price = price;
        this.volume = volume;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
