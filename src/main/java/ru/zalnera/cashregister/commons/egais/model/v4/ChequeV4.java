/*
 * Cheque element of the v4 document, made of an identity string, a HeaderV4 and a ContentV4. They
 * are written under the ck prefix in the order Identity, Header, Content. DocumentV4 wraps this
 * element, and DocumentsV4 sits on top of that.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

/**
 * The ns prefix is part of the literal root name here rather than being set through a Namespace
 * annotation.
 */
@Root(name = "ns:ChequeV4")
@Order(elements = {"Identity", "Header", "Content"})
public class ChequeV4 implements SimpleXmlMarker {

    @Element(name = "Identity")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private String identity;
    @Element(name = "Header")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private HeaderV4 header;
    @Element(name = "Content")
    @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4")
    private ContentV4 content;

    public ChequeV4() {
    }

    // Stores the given objects as they are; the nested parts are not copied.
    public ChequeV4(String identity, HeaderV4 header, ContentV4 content) {
        this.identity = identity;
        this.header = header;
        this.content = content;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public HeaderV4 getHeader() {
        return header;
    }

    public void setHeader(HeaderV4 header) {
        this.header = header;
    }

    public ContentV4 getContent() {
        return content;
    }

    public void setContent(ContentV4 content) {
        this.content = content;
    }
}
