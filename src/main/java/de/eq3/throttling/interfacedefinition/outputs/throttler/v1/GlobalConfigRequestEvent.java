/*
 * Immutable event asking for the global configuration of one aspect on behalf of an instance;
 * unlike the bucket request, it names no bucket.
 */
package de.eq3.throttling.interfacedefinition.outputs.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalConfigRequestEvent {
    
    /**
     * Has no %ASPECT% or %INSTANCEID% marker, so TopicHelper returns this topic unchanged.
     */
    public static final String OUTPUT = "/throttling/global/config/request/event/v1";
    
    public final String throttlingAspect;
    public final String instanceId;

    @SuppressWarnings("unused")
    private GlobalConfigRequestEvent() {
        this.throttlingAspect = "cloudserver.client.rest.api";
        this.instanceId = "de.eq3.prod:12:1";
    }

    public GlobalConfigRequestEvent(String throttlingAspect, String instanceId) {
        this.throttlingAspect = throttlingAspect;
        this.instanceId = instanceId;
    }
}
