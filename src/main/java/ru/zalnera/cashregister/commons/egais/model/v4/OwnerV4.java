/*
 * Owner part of a DocumentsV4 tree: a single FSRAR_ID element holding the fsrarId string, with the
 * ns prefix written into the element names literally.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

@Root(name = "ns:Owner")
public class OwnerV4 implements SimpleXmlMarker {

    @Element(name = "ns:FSRAR_ID")
    private String fsrarId;

    public OwnerV4() {
    }

    public OwnerV4(String fsrarId) {
        this.fsrarId = fsrarId;
    }

    public String getFsrarId() {
        return fsrarId;
    }

    public void setFsrarId(String fsrarId) {
        this.fsrarId = fsrarId;
    }

}
