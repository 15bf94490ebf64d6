package ru.zalnera.cashregister.commons.egais.model;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the UTM: where it goes, how it is sent, and how its reply is read.
 */
public interface HttpRequest<Req, Resp> {

    enum Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Path after the server URL, without the leading slash; empty or null for the root.
     */
    String getAddress();

    Method getMethod();

    Map<String, String> getHeaders();

    Map<String, String> getParams();

    Req getRequestData();

    /**
     * Null for a request without a body. A body that cannot be built throws the unchecked
     * BodyCreateException.
     */
    RequestBody getBody();

    Resp buildResult(Response response) throws IOException;

    /**
     * Frees what getBody left behind, such as temporary files; called once the reply is handled.
     */
    void clean();

    /**
     * The params as a query string, "?key=value&key2=value2", or an empty string when there are none.
     */
    default String getStringParams() {
        Map<String, String> params = getParams();
        // A null map and an empty map both give "", so the address can always be concatenated with
        // this.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first entry gets '?' and the rest get '&'. Keys and values are appended as
            // given, in the map's iteration order; {a=1, b=2} in insertion order gives "?a=1&b=2".
            builder.append(builder.length() == 0 ? '?' : '&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
