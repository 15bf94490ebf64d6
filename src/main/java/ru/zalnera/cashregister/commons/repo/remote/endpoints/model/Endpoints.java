/*
 * Holds a list of typed endpoints, each with a list of URLs, as read from JSON by Gson. The
 * constructor passes the incoming list through filterOutDeprecatedEndpoints and keeps that result.
 * isValid checks the whole set. findEndpointByType picks one endpoint by its type, and both
 * toString methods print the contents for logging.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints.model;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import ru.zalnera.cashregister.commons.utils.Strings;
import ru.zalnera.cashregister.commons.utils.UrlUtils;

public class Endpoints {
    
    public static class Endpoint {
        
        public enum Type {
            API_RECS,
            API_CR,
            WEB
        }
        
        public final Type type;
        /**
         * Gson reads and writes this list under the JSON key "url", not "urls".
         */
        @SerializedName("url") public final List<String> urls;
    
        public Endpoint(Type type, List<String> urls) {
            this.type = type;
            this.urls = urls;
        }
    
        /**
         * Returns false for a null or empty URL list. Otherwise it stops at the first URL that
         * UrlUtils.validateUrl rejects, so true means every URL passed.
         */
        public boolean isValid() {
            if (urls == null || urls.isEmpty()) return false;
        
            for (String url : urls) {
                if (!UrlUtils.validateUrl(url)) return false;
            }
        
            return true;
        }
    
        @Override
        public String toString() {
            return "Endpoint{" +
                    "type='" + type + '\'' +
                    ", urls=" + Optional.ofNullable(urls).map(u -> Strings.join(", ", u)).orElse("null") +
                    '}';
        }
    }
    
    public final List<Endpoint> endpoints;
    
    public Endpoints(List<Endpoint> endpoints) {
        this.endpoints = filterOutDeprecatedEndpoints(endpoints);
    }
    
    /**
     * A null or empty list is invalid. Otherwise each endpoint must pass its own isValid, and the
     * loop returns false at the first one that fails.
     */
    public boolean isValid() {
        if (endpoints == null || endpoints.isEmpty()) return false;
        
        for (Endpoint endpoint : endpoints) if (!endpoint.isValid()) return false;
        
        return true;
    }
    
    /**
     * Enum types are compared by identity. The first match in list order is returned, or null when
     * no endpoint has that type.
     */
    public Endpoint findEndpointByType(final Endpoint.Type filterType) {
        return Stream.of(endpoints)
                .filter((e) -> filterType == e.type)
                .findFirst()
                .orElse(null);
    }
    
    @Override
    public String toString() {
        return "Endpoints{" +
                "endpoints=" + (null == endpoints ? "null" : Strings.join(", ", Stream.of(endpoints).map(Endpoint::toString).collect(Collectors.toList()))) +
                '}';
    }
    
    private static final List<String> DEPRECATED_ENDPOINT_TYPES = Arrays.asList("RES", "UPDATE");
    
    /**
     * Builds a new list with annimon Stream, keeping only entries whose type is not contained in
     * DEPRECATED_ENDPOINT_TYPES.
     */
    private static final List<Endpoint> filterOutDeprecatedEndpoints(List<Endpoint> endpoints) {
        return Stream.of(endpoints)
                .filter(e -> !DEPRECATED_ENDPOINT_TYPES.contains(e.type))
                .collect(Collectors.toList());
    }
}
