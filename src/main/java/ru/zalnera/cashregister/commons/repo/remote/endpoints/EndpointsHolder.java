/*
 * Base for objects exposing one current URL per endpoint type. Subclasses decide which URL to take
 * from the recs, cash-register and web lists that setEndpoints fills.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints;

import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.endpoints.model.Endpoints;

public abstract class EndpointsHolder {
    protected List<String> recsEndpoints;
    protected List<String> rcEndpoints;
    protected List<String> webEndpoints;

    public abstract String getRecsEndpoint();
    public abstract String getRcEndpoint();
    public abstract String getWebRegistrationUrl();

    /**
     * Entries with a null type are skipped. When a type repeats, the last entry wins, and a type
     * absent from the set keeps its previous list.
     */
    final void setEndpoints(Endpoints endpoints) {
        for (Endpoints.Endpoint endpoint : endpoints.endpoints) {
            if (endpoint.type==null) continue;
            switch (endpoint.type) {
                case API_RECS: recsEndpoints = endpoint.urls;
                    continue;
                case API_CR: rcEndpoints = endpoint.urls;
                    continue;
                case WEB: webEndpoints = endpoint.urls;
                    continue;
            }
        }
    }
}
