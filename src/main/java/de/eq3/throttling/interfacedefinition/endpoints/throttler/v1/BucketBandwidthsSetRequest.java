package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.eq3.throttling.interfacedefinition.model.BandwidthConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * A command to the client to set the bandwidths for the given bucket. If the bandwidth with id x already exists, it will be overridden,
 * otherwise it will be added. The request has the following properties:
 *
 * bucketId: The ID of the bucket for which to set this bandwidth.
 * bandwidths: A set of BandwidthConfig objects that represent the bandwidths that should be added.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketBandwidthsSetRequest {

    /**
     * Unicast topic aimed at a single instance. Both %ASPECT% and %INSTANCEID% are literal tokens
     * that must be replaced before the topic is used.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/bucket/bandwidths/set/request/v1";
    /**
     * Topic for every instance of an aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/bucket/bandwidths/set/request/v1";

    public final String bucketId;

    public final Set<BandwidthConfig> bandwidths;

    /**
     * No-arg constructor for Jackson. Fields absent from the JSON keep these sample values.
     */
    private BucketBandwidthsSetRequest() {
        this.bucketId = "3014F711A00003D3C995000";
        this.bandwidths = new HashSet<BandwidthConfig>() {{
            add(new BandwidthConfig("shortCycle", 15L, 3L));
            add(new BandwidthConfig("longCycle", 300L, 86400L));
        }};
    }

    /**
     * The set is kept by reference. An empty set adds or overrides nothing, as the class comment
     * describes.
     */
    public BucketBandwidthsSetRequest(String bucketId, final Set<BandwidthConfig> bandwidths) {
        this.bucketId = bucketId;
        this.bandwidths = bandwidths;
    }

}
