/*
 * Wraps a single ChequeV4 as the Document part of a DocumentsV4 tree. The ns prefix is written
 * into the element names literally.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

@Root(name = "ns:Document")
public class DocumentV4 implements SimpleXmlMarker {

    @Element(name = "ns:ChequeV4")
    private ChequeV4 chequeV4;

    public ChequeV4 getChequeV4() {
        return chequeV4;
    }

    public DocumentV4() {
    }

    public DocumentV4(ChequeV4 chequeV4) {
        this.chequeV4 = chequeV4;
    }

    public void setChequeV4(ChequeV4 chequeV4) {
        this.chequeV4 = chequeV4;
    }
}
