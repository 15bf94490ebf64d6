package ru.zalnera.cashregister.commons.egais.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of the UTM to an uploaded document, for example
 * {@code <A><url>https://check.egais.ru?id=...</url><sign>3045...</sign><ver>2</ver></A>}, or
 * {@code <A><error>...</error><ver>2</ver></A>} when the UTM refuses it. Other elements are skipped.
 */
@Root(name = "A", strict = false)
public class UrlResponse {

    /**
     * All three elements are optional: an error reply leaves url and sign null, and a success
     * leaves error null.
     */
    @Element(required = false)
    private String url;

    @Element(required = false)
    private String sign;

    @Element(required = false)
    private String error;

    /**
     * Used by Simple XML when it reads a reply.
     */
    public UrlResponse() {
    }

    /**
     * A reply that holds only an error text.
     */
    public UrlResponse(String error) {
        // url and sign stay null.
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public String getSign() {
        return sign;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
