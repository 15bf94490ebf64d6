/*
 * Fixed endpoint sets for four server stands, each giving a recs API URL, a cash-register API URL
 * and a web registration URL. getByUrls maps a recs/CR URL pair back to its stand. toEndpoints
 * turns a stand into the Endpoints model used elsewhere, as when DownloadEndpointsTask falls back
 * to PROD.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zalnera.cashregister.commons.repo.remote.endpoints.model.Endpoints;

public enum StandEndpoints {
    PROD("https://retail-cloud.example/api/", "https://retail-cloud.example/api-cr/", "https://retail-cloud.example/#/mregister"),
    PRE_PROD("http://preprod.retail-cloud.example/preprod/recs/api/", "http://preprod.retail-cloud.example/preprod/recs-cr/api/", "http://preprod.retail-cloud.example/preprod/recs/#/mregister"),
    RELEASE("http://dev-host.example:8080/release/recs/api/", "http://dev-host.example:8080/release/recs-cr/api/", "http://dev-host.example/release/recs/#/mregister"),
    DEV("http://dev-host.example:8080/recs/api/", "http://dev-host.example:8080/recs-cr/api/", "http://dev-host.example/recs/#/mregister");

    private final String recsUrl;
    private final String crUrl;
    private final String webRegUrl;

    StandEndpoints(String recsUrl, String crUrl, String webRegUrl) {
        this.recsUrl = recsUrl;
        this.crUrl = crUrl;
        this.webRegUrl = webRegUrl;
    }

    public String getRecsUrl() {
        return recsUrl;
    }

    public String getCrUrl() {
        return crUrl;
    }

    public String getWebRegUrl() { return webRegUrl; }

    /**
     * Both URLs must equal a stand's pair exactly. Any other pair yields PROD, including null
     * arguments or a mixed pair such as DEV's recs URL with PRE_PROD's CR URL.
     */
    public static StandEndpoints getByUrls(String recsUrl, String crUrl) {
        if (PRE_PROD.recsUrl.equals(recsUrl) && PRE_PROD.crUrl.equals(crUrl)) return PRE_PROD;
        if (RELEASE.recsUrl.equals(recsUrl) && RELEASE.crUrl.equals(crUrl)) return RELEASE;
        if (DEV.recsUrl.equals(recsUrl) && DEV.crUrl.equals(crUrl)) return DEV;
        return PROD;
    }

    /**
     * Builds one entry per type in recs, CR, web order, each holding an immutable single-URL list.
     */
    public Endpoints toEndpoints() {
        List<Endpoints.Endpoint> endpointsList = new ArrayList<>(3);
        endpointsList.add(new Endpoints.Endpoint(Endpoints.Endpoint.Type.API_RECS, Collections.singletonList(recsUrl)));
        endpointsList.add(new Endpoints.Endpoint(Endpoints.Endpoint.Type.API_CR, Collections.singletonList(crUrl)));
        endpointsList.add(new Endpoints.Endpoint(Endpoints.Endpoint.Type.WEB, Collections.singletonList(webRegUrl)));
        return new Endpoints(endpointsList);
    }

    @Override
    public String toString() {
        // The label printed is DefaultEndpoints, not the enum constant's name.
        return "DefaultEndpoints{" +
                "recsUrl='" + recsUrl + '\'' +
                ", crUrl='" + crUrl + '\'' +
                ", webRegUrl='" + webRegUrl + '\'' +
                '}';
    }
}
