package de.eq3.throttling.interfacedefinition.endpoints.throttlemanager.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A response to the status query for a bucket. The response has the following properties:
 *
 * throttlingAspect: The throttling aspect for which this status is.
 * instanceId: The ID of the requested instance.
 * bucketId: The ID of the bucket for which this status applies.
 * status: A map with the status items having the keys
 *      - remainingTokens.${BandwidthConfigId}, representing the remaining tokens for the bandwidth with id ${BandwidthConfigId}
 *      - forwardedRequests.OneMinute, representing the count of forwarded requests within the last minute for this bucket
 *      - forwardedRequests.FiveMinutes, representing the count of forwarded requests within the last five minutes for this bucket
 *      - forwardedRequests.FifteenMinutes, representing the count of forwarded requests within the last 15 minutes for this bucket
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketStatusGetResponse {

    /**
     * Reply topic for a bucket status query. It carries no placeholders.
     */
    public static final String ENDPOINT = "/throttling/bucket/status/get/response/v1";

    public final String throttlingAspect;

    public final String instanceId;

    public final String bucketId;

    /**
     * Values are typed as Number because the map mixes longs for token counts with doubles for
     * request counts. Readers must not assume a single numeric type per key.
     */
    public final Map<String, Number> status;

    /**
     * No-arg constructor for Jackson. Any status key missing from the JSON leaves this sample map
     * in place rather than null.
     */
    private BucketStatusGetResponse() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.bucketId = "3014F711A00003D3C995000";
        // Sample keys follow the prefix.suffix scheme from the class comment. Token keys end in
        // the bandwidth id, so they differ for each configuration.
        this.status = new HashMap<String, Number>() {{
            put("remainingTokens.ShortCycle", 50L);
            put("remainingTokens.LongCycle", 100L);
            put("forwardedRequests.OneMinute", 50.00);
            put("forwardedRequests.FiveMinutes", 50.00);
            put("forwardedRequests.FifteenMinutes", 50.00);
        }};
    }

    /**
     * The map is kept by reference. Null and missing keys are not checked.
     */
    public BucketStatusGetResponse(String throttlingAspect, String instanceId, String bucketId, final Map<String, Number> status) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.bucketId = bucketId;
        this.status = status;
    }

}
