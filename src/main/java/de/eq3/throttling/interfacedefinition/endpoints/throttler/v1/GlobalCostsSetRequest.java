package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A command to the client to set the costs for given request paths in this client. If the costs for an endpoint already exist
 * in the client, they are overridden. The request has the following properties:
 *
 * costs: A map containing endpoints as keys and costs as integer values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalCostsSetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/global/costs/set/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/global/costs/set/request/v1";

    public final Map<String, Integer> costs;

    /**
     * No-arg constructor for Jackson. A missing costs property keeps these sample path costs.
     */
    private GlobalCostsSetRequest() {
        this.costs = new HashMap<String, Integer>() {{
            put("/hmip/home/getCurrentState", 10);
            put("/hmip/client/setClientLabel", 3);
        }};
    }

    /**
     * The map is kept by reference. Paths not in the map keep their existing costs, as the class
     * comment describes.
     */
    public GlobalCostsSetRequest(final Map<String, Integer> costs) {
        this.costs = costs;
    }

}
