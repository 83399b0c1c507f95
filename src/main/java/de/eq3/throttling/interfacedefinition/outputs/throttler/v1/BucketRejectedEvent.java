/*
 * Immutable event reporting that a bucket rejected a request, carrying the aspect, instance,
 * bucket id and a free-text message; Jackson reads and writes the public final fields and ignores
 * extra JSON properties.
 */
package de.eq3.throttling.interfacedefinition.outputs.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketRejectedEvent {
    
    public static final String OUTPUT = "/throttling/bucket/rejected/event/v1";
    
    public final String throttlingAspect;
    public final String instanceId;
    public final String bucketId;
    /**
     * Human-readable reason for the rejection, in the same form as the text set by the no-argument
     * constructor.
     */
    public final String message;
    
    @SuppressWarnings("unused")
    private BucketRejectedEvent() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.bucketId = "3014F711A00003D3C995000";
        this.message = "Request to path /hmip/home/getCurrentState was dropped - Long Cycle exceeded";
    }
    
    public BucketRejectedEvent(String throttlingAspect, String instanceId, String bucketId, String message) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.bucketId = bucketId;
        this.message = message;
    }
}
