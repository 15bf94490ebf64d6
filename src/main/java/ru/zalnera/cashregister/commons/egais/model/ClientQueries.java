/*
 * Describes the XML request document for a client query: a Documents root carrying an Owner
 * identifier and a Document whose QueryClients part holds a list of name/value Parameter entries.
 * The Simple Framework annotations map each nested class to an element and fix the namespace of
 * each one. The xsi, oref and qp prefixes are declared once on the root so nested elements can use
 * them. Callers build the tree bottom-up, Parameter into QueryClients into Document, then pair it
 * with an Owner. The no-argument constructors let the serializer create instances when reading.
 */
package ru.zalnera.cashregister.commons.egais.model;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "Documents")
@NamespaceList({
        @Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
        @Namespace(reference = "http://fsrar.ru/WEGAIS/ClientRef", prefix = "oref"),
        @Namespace(reference = "http://fsrar.ru/WEGAIS/QueryParameters", prefix = "qp")
})
@Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01", prefix = "ns")
public class ClientQueries implements SimpleXmlMarker {

    // Both child elements keep Simple's default required setting, so neither should be left null
    // when the document is written or read.
    @Element(name = "Owner")
    public Owner owner;
    @Element(name = "Document")
    public Document document;

    // Written as the Version attribute of the root. It is package-private and preset to 1.0, so
    // callers of the public constructors never set it.
    @Attribute(name = "Version")
    String version = "1.0";

    public ClientQueries(Owner owner, Document document) {
        this.owner = owner;
        this.document = document;
    }

    public ClientQueries() {
    }

    @Root(name = "Owner")
    @Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    public static class Owner {
        @Element(name = "FSRAR_ID")
        @Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
        public String fsrar;

        public Owner(String fsrar) {
            this.fsrar = fsrar;
        }

        public Owner() {
        }
    }

    @Root(name = "Document")
    @Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    public static class Document {
        @Element(name = "QueryClients")
        public QueryClients queryClients;

        public Document(QueryClients queryClients) {
            this.queryClients = queryClients;
        }

        public Document() {
        }
    }

    @Root(name = "QueryClients")
    @Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
    public static class QueryClients {

        /**
         * Not inline: the entries are written inside a wrapping Parameters element, with one
         * Parameter element for each list item.
         */
        @ElementList(name = "Parameters")
        @Namespace(reference = "http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01")
        public ArrayList<Parameter> parameters;

        /**
         * Starts with an empty list, so entries can be added directly and the field is not null
         * after this constructor.
         */
        public QueryClients() {
            this.parameters = new ArrayList<>();
        }

        /**
         * Copies the given items into a fresh list, so later changes to the caller's collection
         * are not seen here. A null collection fails in addAll.
         */
        public QueryClients(Collection<Parameter> params) {
            this.parameters = new ArrayList<>();
            parameters.addAll(params);
        }
    }

    @Root(name = "Parameter")
    @Namespace(reference = "http://fsrar.ru/WEGAIS/QueryParameters")
    public static class Parameter {

        /**
         * name and value are written in the query-parameters namespace, which is bound to the qp
         * prefix declared on the root.
         */
        @Element(name = "name")
        @Namespace(reference = "http://fsrar.ru/WEGAIS/QueryParameters")
        public String name;
        @Element(name="value")
        @Namespace(reference = "http://fsrar.ru/WEGAIS/QueryParameters")
        public String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public Parameter() {
        }
    }
}
