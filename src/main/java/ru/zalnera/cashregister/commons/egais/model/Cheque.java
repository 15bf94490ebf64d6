/*
 * XML root Cheque: a list of Bottle elements plus attributes for the business entity, the
 * register, the shift, the check number and the date-time. The setters return this, so a cheque
 * can be built in one chain. getBottle creates the list on demand, so bottles can be added without
 * setting a list first.
 */
package ru.zalnera.cashregister.commons.egais.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

@Root(name = "Cheque")
public class Cheque implements SimpleXmlMarker {

    /**
     * The list is inline, so each Bottle is written directly as a child of Cheque with no wrapper
     * element.
     */
    @ElementListUnion(@ElementList (entry="Bottle", inline=true, type=Bottle.class))
    private List<Bottle> bottle;

    /**
     * ИНН хозяйствующего субъекта
     */
    @Attribute
    private String inn;

    /**
     * КПП хозяйствующего субъекта
     */
    @Attribute(required = false)
    private String kpp;

    /**
     * сокращенный адрес хозяйствующего субъекта
     */
    @Attribute
    private String address;

    /**
     * наименование хозяйствующего субъекта
     */
    @Attribute
    private String name;

    /**
     * номер кассы
     */
    @Attribute
    private String kassa;

    /**
     * номер смены
     */
    @Attribute
    private Long shift;

    /**
     * номер чека в смене
     */
    @Attribute
    private Long number;

    /**
     * дата/время
     */
    @Attribute
    private String datetime;


    /**
     * Returns the live list and creates an empty one on first use, so getBottle().add(...) changes
     * this cheque.
     */
    public List<Bottle> getBottle() {
        if (bottle == null) {
            bottle = new ArrayList<>();
        }
        return this.bottle;
    }

    /**
     * Stores the caller's list reference as is. A null value is replaced by a new empty list on
     * the next getBottle call.
     */
    public Cheque bottles(List<Bottle> bottles) {
        this.bottle = bottles;
        return this;
    }

    public String getInn() {
        return inn;
    }

    public Cheque inn(String value) {
        this.inn = value;
        return this;
    }

    public String getKpp() {
        return kpp;
    }

    public Cheque kpp(String value) {
        this.kpp = value;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Cheque address(String value) {
        this.address = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public Cheque name(String value) {
        this.name = value;
        return this;
    }

    public String getKassa() {
        return kassa;
    }

    public Cheque kassa(String value) {
        this.kassa = value;
        return this;
    }

    public Long getShift() {
        return shift;
    }

    public Cheque shift(Long value) {
        this.shift = value;
        return this;
    }

    public Long getNumber() {
        return number;
    }

    public Cheque number(Long value) {
        this.number = value;
        return this;
    }

    public String getDatetime() {
        return datetime;
    }

    public Cheque datetime(String value) {
        this.datetime = value;
        return this;
    }

    /**
     * Reads the field directly, so a list that was never created prints as null, not [].
     */
    @Override
    public String toString() {
        return "Cheque{" +
                "bottle=" + bottle +
                ", inn='" + inn + '\'' +
                ", kpp='" + kpp + '\'' +
                ", address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", kassa='" + kassa + '\'' +
                ", shift=" + shift +
                ", number=" + number +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
