package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the client to respond with a GlobalStatusGetResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalStatusGetRequest {

    /**
     * The request has no body fields. The topic alone selects which instances reply.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/global/status/get/request/v1";
    public static final String ENDPOINT = "/throttling/%ASPECT%/global/status/get/request/v1";

    /**
     * The private constructor exists so Jackson can build the empty message.
     */
    private GlobalStatusGetRequest() {}

}
