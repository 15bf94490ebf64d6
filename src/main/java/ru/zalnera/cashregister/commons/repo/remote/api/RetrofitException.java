package ru.zalnera.cashregister.commons.repo.remote.api;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A failed back-office call, sorted by kind: the server answered with a non-2xx status (HTTP),
 * the server could not be reached (NETWORK), or anything else went wrong, such as a body that
 * cannot be read (UNEXPECTED).
 */
public class RetrofitException extends RuntimeException {

    private final String url;
    private final Response<?> response;
    private final Kind kind;
    private final Retrofit retrofit;

    public RetrofitException(String message, String url, Response<?> response, Kind kind, Throwable exception, Retrofit retrofit) {
        // The cause is null for HTTP errors, where the response carries the details.
        super(message, exception);
        this.url = url;
        this.response = response;
        this.kind = kind;
        this.retrofit = retrofit;
    }

    public static RetrofitException httpError(String url, Response<?> response, Retrofit retrofit) {
        // This is the status code and reason, for example "404 Not Found", which
        // getNetworkErrorText shows after its prefix.
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, url, response, Kind.HTTP, null, retrofit);
    }

    public static RetrofitException networkError(IOException exception) {
        // Only the cause is kept; url, response and retrofit stay null.
        return new RetrofitException(exception.getMessage(), null, null, Kind.NETWORK, exception, null);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, null, Kind.UNEXPECTED, exception, null);
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The text the screens show for this failure.
     */
    public String getNetworkErrorText() {
        // The factory methods always set kind. A switch over a null kind throws
        // NullPointerException.
        switch (kind) {
            case NETWORK:
                return "Нет связи с сервером. Проверьте подключение к интернету";
            case HTTP:
                return "Ошибка сервера: " + getMessage();
            default:
                return "Непредвиденная ошибка при обращении к серверу";
        }
    }

    public enum Kind {
        /** An IOException while talking to the server. */
        NETWORK,
        /** A non-2xx HTTP status code was received from the server. */
        HTTP,
        /** Any other error; the request could not be made or its reply could not be read. */
        UNEXPECTED
    }
}
