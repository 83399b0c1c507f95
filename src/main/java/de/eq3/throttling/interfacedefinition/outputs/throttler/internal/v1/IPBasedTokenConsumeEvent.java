/*
 * Carries a throttling aspect and a bucket id as an immutable event published on the OUTPUT topic;
 * Jackson maps its public final fields to and from JSON and skips unknown properties.
 */
package de.eq3.throttling.interfacedefinition.outputs.throttler.internal.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IPBasedTokenConsumeEvent {
    
    /**
     * Holds no %ASPECT% or %INSTANCEID% marker, so TopicHelper returns it unchanged.
     */
    public static final String OUTPUT = "/throttling/bucket/internal/ip/token/consume/event/v1";
    
    public final String throttlingAspect;
    public final String bucketId;
    
    @SuppressWarnings("unused")
    private IPBasedTokenConsumeEvent() {
        this.throttlingAspect = "ip.client.rest.api";
        this.bucketId = "127.112.14.45";
    }
    
    public IPBasedTokenConsumeEvent(String throttlingAspect, String bucketId) {
        this.throttlingAspect = throttlingAspect;
        this.bucketId = bucketId;
    }
}
