package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the client to set whether the instance itself drops requests. The request has the following properties:
 *
 * dropRequests: true, if the instance should drop all request that are not on a whitelist, false, if all requests should be allowed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalDropRequestsSetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/global/droprequests/set/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/global/droprequests/set/request/v1";

    public final boolean dropRequests;

    /**
     * No-arg constructor for Jackson. A missing dropRequests property leaves it true.
     */
    private GlobalDropRequestsSetRequest() {
        this.dropRequests = true;
    }

    public GlobalDropRequestsSetRequest(boolean dropRequests) {
        this.dropRequests = dropRequests;
    }

}
