/*
 * Holder built straight from an Endpoints set, used to test a candidate set before it is adopted.
 * Each getter returns the first URL of its list, or null when that list is empty.
 */
package ru.zalnera.cashregister.commons.repo.remote.endpoints;

import com.annimon.stream.Stream;

import ru.zalnera.cashregister.commons.repo.remote.endpoints.model.Endpoints;

public class TempEndpointsHolder extends EndpointsHolder {
    public TempEndpointsHolder(Endpoints endpoints) {
        setEndpoints(endpoints);
    }

    @Override
    public String getRecsEndpoint() {
        return Stream.of(this.recsEndpoints).findFirst().orElse(null);
    }

    @Override
    public String getRcEndpoint() {
        return Stream.of(this.rcEndpoints).findFirst().orElse(null);
    }

    @Override
    public String getWebRegistrationUrl() {
        return Stream.of(this.webEndpoints).findFirst().orElse(null);
    }
}
