package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the client to respond with a BucketStatusGetResponse. The request has the following properties:
 *
 * bucketId: The ID of the bucket for which to retrieve the status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketStatusGetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/bucket/status/get/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/bucket/status/get/request/v1";

    public final String bucketId;

    /**
     * No-arg constructor for Jackson. A missing bucketId keeps this sample id.
     */
    private BucketStatusGetRequest() {
        this.bucketId = "3014F711A00003D3C995000";
    }

    public BucketStatusGetRequest(String bucketId) {
        this.bucketId = bucketId;
    }

}
