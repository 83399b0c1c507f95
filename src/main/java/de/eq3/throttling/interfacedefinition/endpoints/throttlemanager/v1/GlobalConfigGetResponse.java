package de.eq3.throttling.interfacedefinition.endpoints.throttlemanager.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.eq3.throttling.interfacedefinition.model.BandwidthConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A response to the config query for a client. The response has the following properties:
 *
 * throttlingAspect: The throttling aspect for which this configuration is.
 * instanceId: The ID of the requested instance. If wildcard was requested, one of the instances of this throttling aspect.
 * dropRequests: True, if the throttler drops requests for buckets that are not on the whitelist, false, if not.
 * bandwidthConfigs: A set of bandwidth configurations set for this client.
 * costs: A map that describes the costs of requests for specific paths.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalConfigGetResponse {

    /**
     * Reply topic for a global config query. It carries no placeholders.
     */
    public static final String ENDPOINT = "/throttling/global/config/get/response/v1";

    public final String throttlingAspect;

    public final String instanceId;

    public final boolean dropRequests;

    public final Set<BandwidthConfig> bandwidthConfigs;

    /**
     * Keys are request paths, and values are integer costs for a request to that path.
     */
    public final Map<String, Integer> costs;

    /**
     * No-arg constructor for Jackson. Properties absent from the JSON keep these sample values, so
     * dropRequests defaults to true here, not to false.
     */
    private GlobalConfigGetResponse() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.dropRequests = true;
        this.bandwidthConfigs = new HashSet<BandwidthConfig>() {{
            add(new BandwidthConfig("shortCycle", 15L, 3L));
            add(new BandwidthConfig("longCycle", 300L, 86400L));
        }};
        // Anonymous HashMap subclass holding two sample path costs. The paths are distinct, so
        // both entries are kept.
        this.costs = new HashMap<String, Integer>() {{
            put("/hmip/home/getCurrentState", 10);
            put("/hmip/client/setClientLabel", 3);
        }};
    }

    /**
     * Both collections are stored without copying or a null check, so the caller must not mutate
     * them afterwards.
     */
    public GlobalConfigGetResponse(String throttlingAspect, String instanceId, boolean dropRequests, final Set<BandwidthConfig> bandwidthConfigs, final Map<String, Integer> costs) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.dropRequests = dropRequests;
        this.bandwidthConfigs = bandwidthConfigs;
        this.costs = costs;
    }

}
