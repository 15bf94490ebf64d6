/*
 * Issues a bodiless GET to opt/out/total with no request data and parses the XML reply into a
 * TotalDocsResponse.
 */
package ru.zalnera.cashregister.commons.egais.model;

import java.io.IOException;

import okhttp3.RequestBody;

import ru.zalnera.cashregister.commons.egais.exception.BodyCreateException;

public class TotalDocsRequest extends AbstractXmlRequest<SimpleXmlMarker, TotalDocsResponse> {

    public TotalDocsRequest() {
        super(false);
    }

    @Override
    public SimpleXmlMarker getRequestData() {
        return null;
    }

    @Override
    public HttpRequest.Method getMethod() {
        return HttpRequest.Method.GET;
    }

    @Override
    public RequestBody getBody() throws BodyCreateException {
        return null;
    }

    @Override
    public String getAddress() {
        return "opt/out/total";
    }

    /**
     * Reads the whole body as a string, which consumes it, then parses it with the inherited
     * serializer. Any failure, including a missing body or malformed XML, is rethrown wrapped in
     * an IOException.
     */
    @Override
    public TotalDocsResponse buildResult(okhttp3.Response response) throws IOException {
        try {
            String responseStr = response.body().string();
            return serializer.read(TotalDocsResponse.class, responseStr);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

}
