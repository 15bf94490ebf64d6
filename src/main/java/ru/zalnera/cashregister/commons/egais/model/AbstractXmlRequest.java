/*
 * Common base for XML HTTP requests. It supplies a Simple XML Persister, optionally with a fixed
 * UTF-8 prolog, and a logger named after the concrete class. It also gives defaults of no params,
 * no headers and a clean that does nothing, which subclasses may override.
 */
package ru.zalnera.cashregister.commons.egais.model;

import java.util.Map;

import okhttp3.MediaType;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractXmlRequest<Request extends SimpleXmlMarker, Response>
        implements HttpRequest<Request, Response> {

    /**
     * Package-private media type that subclasses use for XML bodies.
     */
    static final MediaType XML
            = MediaType.parse("text/xml; charset=utf-8");
    private static final String XML_PROLOG = "<?xml version=\"1.0\" encoding= \"UTF-8\"?>";

    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected final Serializer serializer;


    /**
     * The constructor is package-private, so only classes in this package can extend this base.
     */
    AbstractXmlRequest(boolean withProlog) {
        log.debug("Creating new instance of AbstractXmlRequest. Concrete class name: " + getClass().getSimpleName());
        this.serializer = withProlog ? new Persister(new Format(XML_PROLOG)) : new Persister();
    }


    /**
     * Both params and headers default to null rather than empty maps.
     */
    @Override
    public Map<String, String> getParams() {
        return null;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public void clean() {
    }
}
