/*
 * Top of the v4 cheque document: a Documents root that declares the namespace prefixes and holds
 * an OwnerV4 followed by a DocumentV4. It is built with the default constructor and chained
 * setters, for example new DocumentsV4().setOwner(owner).setDocument(doc), and is then handed to a
 * Simple serializer.
 */
package ru.zalnera.cashregister.commons.egais.model.v4;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

/**
 * The prefixes declared here are in scope for every nested element, which lets the child classes
 * use ck and ns without declaring them again.
 */
@Root(name = "ns:Documents")
@NamespaceList({
        @Namespace(prefix = "ns", reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01"),
        @Namespace(prefix = "c", reference = "http://fsrar.ru/WEGAIS/Common"),
        @Namespace(prefix = "ck", reference = "http://fsrar.ru/WEGAIS/ChequeV4"),
        @Namespace(prefix = "pref", reference = "http://fsrar.ru/WEGAIS/ProductRef_v2"),
        @Namespace(prefix = "xs", reference = "http://www.w3.org/2001/XMLSchema"),
        @Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
})
@Order(elements = {"Owner", "Document"})
public class DocumentsV4 implements SimpleXmlMarker {
    @Element(name = "Owner")
    @Namespace(prefix = "ns", reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    private OwnerV4 owner;
    @Element(name = "Document")
    @Namespace(prefix = "ns", reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    private DocumentV4 document;

    public OwnerV4 getOwner() {
        return owner;
    }

    // Returns this so the setters can be chained; setDocument works the same way.
    public DocumentsV4 setOwner(OwnerV4 owner) {
        this.owner = owner;
        return this;
    }

    public DocumentV4 getDocument() {
        return document;
    }

    public DocumentsV4 setDocument(DocumentV4 document) {
        this.document = document;
        return this;
    }
}
