package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the client to respond with a GlobalConfigGetResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalConfigGetRequest {

    /**
     * The request has no body fields, so only the chosen topic decides which instances reply.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/global/config/get/request/v1";
    public static final String ENDPOINT = "/throttling/%ASPECT%/global/config/get/request/v1";

    /**
     * The private constructor exists so Jackson can build the empty message.
     */
    private GlobalConfigGetRequest() {}

}
