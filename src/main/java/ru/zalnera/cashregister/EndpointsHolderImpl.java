/*
 * Chooses service URLs for EndpointsHolder: in debug mode from the endpoints stored in
 * DebugPreferences, otherwise any entry of the inherited endpoint collections. A web registration
 * URL is never provided; asking for one always throws.
 */
package ru.zalnera.cashregister;

import ru.zalnera.cashregister.commons.repo.remote.endpoints.EndpointsHolder;
import ru.zalnera.cashregister.commons.repo.remote.endpoints.StandEndpoints;
import ru.zalnera.cashregister.domain.repo.local.DebugPreferences;

public class EndpointsHolderImpl extends EndpointsHolder {

    @Override
    public String getRecsEndpoint() {
        final DebugPreferences debugPreferences = DebugPreferences.INSTANCE;
        final StandEndpoints debugEndpoints = debugPreferences.getDebugEndpoints();
        // Outside debug mode this returns null when recsEndpoints is empty; the debug preferences
        // are read even when the result does not use them.
        return App.IS_DEBUG ? debugEndpoints.getRecsUrl() : recsEndpoints.stream().findAny().orElse(null);
    }

    @Override
    public String getRcEndpoint() {
        final DebugPreferences debugPreferences = DebugPreferences.INSTANCE;
        final StandEndpoints debugEndpoints = debugPreferences.getDebugEndpoints();
        return App.IS_DEBUG ? debugEndpoints.getCrUrl() : rcEndpoints.stream().findAny().orElse(null);
    }

    @Override
    public String getWebRegistrationUrl() {
        throw new UnsupportedOperationException();
    }
}
