package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notification that the throttler dropped a request for the given bucket. The request has the following properties:
 *
 * bucketId: The ID of the bucket that was dropped for.
 * throttlingAspect: The throttling aspect for which this request was dropped.
 * message: A String describing the dropped request path and the reason for dropping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketRejectedNotificationRequest {

    /**
     * This type has only a unicast topic, so each notification goes to exactly one instance. Both
     * placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/bucket/rejected/notification/request/v1";

    public final String bucketId;

    public final String throttlingAspect;

    public final String message;

    /**
     * No-arg constructor for Jackson. Any property missing from the JSON keeps its sample value,
     * including the message.
     */
    private BucketRejectedNotificationRequest() {
        this.bucketId = "3014F711A00003D3C995000";
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.message = "Request to path /hmip/home/getCurrentState was dropped - Long Cycle exceeded";
    }

    /**
     * Fields are taken as given. The message is free text, and nothing here parses it.
     */
    public BucketRejectedNotificationRequest(String bucketId, String throttlingAspect, String message) {
        this.bucketId = bucketId;
        this.throttlingAspect = throttlingAspect;
        this.message = message;
    }

}
