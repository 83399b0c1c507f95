package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A command to the throttler to set whether or not the whitelist for the given bucket is active. The request has the following properties:
 *
 * bucketId: The ID of the bucket for which to set the whitelist property.
 * whitelist: true, if the whitelist for this bucket should be activated, false if it should be deactivated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketWhitelistSetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/bucket/whitelist/set/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/bucket/whitelist/set/request/v1";

    public final String bucketId;

    public final boolean whitelist;

    /**
     * No-arg constructor for Jackson. A missing whitelist property leaves it false.
     */
    private BucketWhitelistSetRequest() {
        this.bucketId = "3014F711A00003D3C995000";
        this.whitelist = false;
    }

    public BucketWhitelistSetRequest(String bucketId, boolean whitelist) {
        this.bucketId = bucketId;
        this.whitelist = whitelist;
    }

}
