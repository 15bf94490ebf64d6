/*
 * Sends XML requests over HTTP with one shared okhttp client. execute turns a request object into
 * an okhttp Request via makeRequest, then either queues it or runs it on the calling thread and
 * reports the outcome to the supplied Callback. The base server URL is mutable state read at each
 * makeRequest call, so a change through the setter affects only later requests.
 */
package ru.zalnera.cashregister.commons.egais.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zalnera.cashregister.commons.egais.model.AbstractXmlRequest;
import ru.zalnera.cashregister.commons.egais.model.SimpleXmlMarker;

/**
 * Класс, выполняющий отправку запросов на сервер с помощью библиотеки okhttp.
 */
final class NetworkExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(NetworkExecutor.class);
    /**
     * Built once per executor with a 10-second connect timeout and 5-second read and write
     * timeouts, and shared by every call.
     */
    private final OkHttpClient client;
    private String serverUrl;

    NetworkExecutor(String serverUrl) {
        LOG.debug("Create new instance of NetworkExecutor");
        this.serverUrl = serverUrl;
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    <REQ extends SimpleXmlMarker, RES> void execute(AbstractXmlRequest<REQ, RES> request, Callback callback, boolean isAsync) {
        LOG.debug("Method: \"execute\"\nRequest: " + request);
        // In async mode the callback runs later on okhttp's dispatcher and this method does not
        // call request.clean(). In sync mode the response is closed after the callback returns, so
        // the callback must read the body inside onResponse, and clean() runs after either
        // outcome.
        final Call call = this.client.newCall(makeRequest(request));
        if (isAsync) {
            call.enqueue(callback);
        } else {
            try (final Response response = call.execute()) {
                callback.onResponse(call, response);
            } catch (IOException e) {
                callback.onFailure(call, e);
            } finally {
                request.clean();
            }
        }
    }

    /**
     * Throws IllegalStateException before any network work if no server URL is set.
     */
    private <T extends SimpleXmlMarker, R> Request makeRequest(AbstractXmlRequest<T, R> request) throws IllegalStateException {
        LOG.debug("Method: \"makeRequest\"\nRequest: " + request);
        if (serverUrl == null || serverUrl.isEmpty()) {
            LOG.error("Empty URL!");
            throw new IllegalStateException("Empty URL!");
        }

        String urlString = serverUrl;
        if (request.getAddress() != null && !request.getAddress().isEmpty()) {
            urlString += "/" + request.getAddress();
        }
        if (!request.getStringParams().isEmpty()) {
            urlString += "/" + request.getStringParams();
        }

        final Request.Builder builder = new Request.Builder().url(urlString);
        if (request.getHeaders() != null) {
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        LOG.debug("Запрос к: {} {}", request.getMethod(), urlString);

        //DEBUG-интерпретация тела запроса
        final RequestBody body = request.getBody();
        if (body != null) {
            try {
                // The body is written into a separate buffer only to log it, and any failure there
                // is ignored so logging cannot stop the request.
                final Buffer buffer = new Buffer();
                body.writeTo(buffer);
                LOG.debug("➡ Body:\n{}", buffer.readUtf8());
            } catch (Exception ignored) {
                /* Не удалось отобразить тело?
                                Ну и фиг с ним!
                                Это просто DEBUG-информация. */
            }
        }

        //Выбор метода отправки запроса
        switch (request.getMethod()) {
            // GET and DELETE are built without a body, while POST and PUT send the request's body.
            case GET:
                return builder.get().build();
            case POST:
                return builder.post(request.getBody()).build();
            case PUT:
                return builder.put(request.getBody()).build();
            case DELETE:
                return builder.delete().build();
            default:
                throw new IllegalStateException("Bad getMethod() call result");
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

}
