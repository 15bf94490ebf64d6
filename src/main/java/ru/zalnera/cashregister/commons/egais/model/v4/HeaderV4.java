/*
 * Header of a v4 cheque with date, kassa, shift, number and type elements, each under the ck
 * prefix and emitted in the order that the Order annotation lists.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

@Root(name = "ck:Header")
@Order(elements = {"Date", "Kassa", "Shift", "Number", "Type"})
public class HeaderV4 implements SimpleXmlMarker {

    // The date is kept as text, so its format is whatever the caller supplies.
    @Element(name = "Date")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String date;
    @Element(name = "Kassa")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String kassa;
    // Shift and number are longs, written as plain decimal text. A value of zero is still written,
    // since primitives have no null.
    @Element(name = "Shift")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private long shift;
    @Element(name = "Number")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private long number;
    // Type is free text; no set of allowed values is enforced here.
    @Element(name = "Type")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String type;

    public HeaderV4() {
    }

    // The arguments follow the element order. Date, kassa and type are all strings, so passing
    // them in the wrong positions is not caught by the compiler.
    public HeaderV4(String date, String kassa, long shift, long number, String type) {
        this.date = date;
        this.kassa = kassa;
        this.shift = shift;
        this.number = number;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKassa() {
        return kassa;
    }

    public void setKassa(String kassa) {
        this.kassa = kassa;
    }

    public long getShift() {
        return shift;
    }

    public void setShift(long shift) {
        this.shift = shift;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
