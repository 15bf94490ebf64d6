/*
 * Singleton that stores the app's EndpointsHolder and fills it on init by running
 * DownloadEndpointsTask synchronously on the calling thread. The chosen set is copied into the
 * holder, and ApiHelper is reconfigured from it. getEndpointsHolder throws until init has been
 * called.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints;

import ru.zalnera.cashregister.commons.repo.remote.api.ApiHelper;

public enum EndpointsHelper {
    INSTANCE;

    private EndpointsHolder endpointsHolder;

    public void init(final EndpointsHolder eh) {
        this.endpointsHolder = eh;
        refresh();
    }

    public EndpointsHolder getEndpointsHolder() {
        if (endpointsHolder == null) throw new IllegalStateException();
        return endpointsHolder;
    }

    private void refresh() {
        new DownloadEndpointsTask(endpoints -> {
            endpointsHolder.setEndpoints(endpoints);
            ApiHelper.INSTANCE.refreshNetworkConfig(endpointsHolder);
        }).run();
    }
}
