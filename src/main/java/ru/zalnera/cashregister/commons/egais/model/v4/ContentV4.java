/*
 * Holds the list of CateringV4 positions that make up a cheque's content.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

@Root(name = "ck:Content")
public class ContentV4 implements SimpleXmlMarker {

    /**
     * Inline list: each item is written as a ck:Catering element directly inside Content, with no
     * wrapper element around the items.
     */
    @ElementList(entry = "ck:Catering", inline = true)
    private List<CateringV4> catering;

    public ContentV4() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the output.
     */
    public ContentV4(List<CateringV4> catering) {
        this.catering = catering;
    }

    public List<CateringV4> getCatering() {
        return catering;
    }

    public void setCatering(List<CateringV4> catering) {
        this.catering = catering;
    }
}
