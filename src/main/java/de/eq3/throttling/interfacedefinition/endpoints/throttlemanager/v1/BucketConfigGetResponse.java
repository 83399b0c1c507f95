package de.eq3.throttling.interfacedefinition.endpoints.throttlemanager.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.eq3.throttling.interfacedefinition.model.BandwidthConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * A response to the config query for a bucket. The response has the following properties:
 *
 * throttlingAspect: The throttling aspect for which this configuration is.
 * instanceId: The ID of the requested instance.
 * bucketId: The ID of the bucket for which this config applies.
 * whitelist: True, if the whitelist for this bucket is active, false if not.
 * bandwidthConfigs: A set of bandwidth configurations set for this bucket.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketConfigGetResponse {

    /**
     * Reply topic for a bucket config query. It carries no placeholders, unlike the request
     * topics.
     */
    public static final String ENDPOINT = "/throttling/bucket/config/get/response/v1";

    public final String throttlingAspect;

    public final String instanceId;

    public final String bucketId;

    public final boolean whitelist;

    public final Set<BandwidthConfig> bandwidthConfigs;

    /**
     * No-arg constructor for Jackson, which can then overwrite the final fields by reflection. The
     * values here survive only for properties missing from the JSON, so absent fields come back as
     * these sample values, not null.
     */
    private BucketConfigGetResponse() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.bucketId = "3014F711A00003D3C995000";
        this.whitelist = false;
        // Double-brace initialization builds an anonymous HashSet subclass. The sample set holds
        // two distinct ids, so neither entry replaces the other.
        this.bandwidthConfigs = new HashSet<BandwidthConfig>() {{
            add(new BandwidthConfig("shortCycle", 15L, 3L));
            add(new BandwidthConfig("longCycle", 300L, 86400L));
        }};
    }

    /**
     * The set is stored by reference, not copied, so later changes by the caller show through this
     * object. Null is accepted and passed on as is.
     */
    public BucketConfigGetResponse(String throttlingAspect, String instanceId, String bucketId, boolean whitelist, final Set<BandwidthConfig> bandwidthConfigs) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.bucketId = bucketId;
        this.whitelist = whitelist;
        this.bandwidthConfigs = bandwidthConfigs;
    }

}
