/*
 * Immutable event asking for a bucket's configuration, naming the aspect, the requesting instance
 * and the bucket; Jackson maps its public fields and skips unknown JSON properties.
 */
package de.eq3.throttling.interfacedefinition.outputs.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BucketConfigRequestEvent {
    
    public static final String OUTPUT = "/throttling/bucket/config/request/event/v1";

    public final String throttlingAspect;
    public final String instanceId;
    public final String bucketId;
    
    /**
     * Lets Jackson create instances without arguments; these fixed values stay unless
     * deserialization sets the fields.
     */
    @SuppressWarnings("unused")
    private BucketConfigRequestEvent() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
        this.bucketId = "3014F711A00003D3C995000";
    }
    
    public BucketConfigRequestEvent(String throttlingAspect, String instanceId, String bucketId) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
        this.bucketId = bucketId;
    }
}
