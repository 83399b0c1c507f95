package de.eq3.throttling.interfacedefinition.endpoints.throttlemanager.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A response to the status query for a client. The response has the following properties:
 *
 * throttlingAspect: The throttling aspect for which this status is.
 * instanceId: The ID of the instance for which the status is.
 * status: A map with the status items having the keys
 *      - rejectedRequests.OneMinute, representing the count of total rejected requests within the last minute
 *      - rejectedRequests.FiveMinutes, representing the count of total rejected requests within the last five minutes
 *      - rejectedRequests.FifteenMinutes, representing the count of total rejected requests within the last 15 minutes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalStatusGetResponse {

    /**
     * Reply topic for a global status query. It carries no placeholders.
     */
    public static final String ENDPOINT = "/throttling/global/status/get/response/v1";

    public final String throttlingAspect;

    public final String instanceId;

    /**
     * Values are Number. In the sample map they are doubles, although the class comment describes
     * them as counts.
     */
    public final Map<String, Number> status;

    /**
     * No-arg constructor for Jackson. Status keys missing from the JSON leave these sample entries
     * in the result.
     */
    private GlobalStatusGetResponse() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.status = new HashMap<String, Number>() {{
            put("rejectedRequests.OneMinute", 50.00);
            put("rejectedRequests.FiveMinutes", 50.00);
            put("rejectedRequests.FifteenMinutes", 50.00);
        }};
    }

    /**
     * The map is stored by reference with no validation of its keys.
     */
    public GlobalStatusGetResponse(String throttlingAspect, String instanceId, final Map<String, Number> status) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.status = status;
    }

}
