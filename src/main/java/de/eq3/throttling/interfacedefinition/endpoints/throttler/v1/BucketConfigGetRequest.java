package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the client to respond with a BucketConfigGetResponse. The request has the following properties:
 *
 * bucketId: The ID of the bucket for which to retrieve the configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketConfigGetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/bucket/config/get/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/bucket/config/get/request/v1";

    public final String bucketId;

    /**
     * No-arg constructor for Jackson. A missing bucketId leaves this sample id in place.
     */
    private BucketConfigGetRequest() {
        this.bucketId = "3014F711A00003D3C995000";
    }

    public BucketConfigGetRequest(String bucketId) {
        this.bucketId = bucketId;
    }

}
