package de.eq3.throttling.interfacedefinition.util;

public class TopicHelper {
    private final static String ASPECT = "%ASPECT%";
    private final static String INSTANCEID = "%INSTANCEID%";

    /**
     * Replaces the aspect placeholder in the given topic template.
     *
     * @param endpoint the topic template containing the aspect placeholder
     * @param throttlingAspect the throttling aspect
     * @return the desired topic string
     */
    public static String getSubscriptionTopic(String endpoint, String throttlingAspect) {
        // Replaces every occurrence of the placeholder; a template without it comes back
        // unchanged.
        return endpoint.replace(ASPECT, throttlingAspect);
    }

    /**
     * Replaces the aspect and instance id placeholders in the given topic template.
     *
     * @param endpointUnicast the topic template containing the aspect and instance id placeholders
     * @param throttlingAspect the throttling aspect
     * @param instanceId the instance id, e.g. de.eq3.prod:12:1
     * @return the desired topic string
     */
    public static String getSubscriptionTopic(String endpointUnicast, String throttlingAspect, String instanceId) {
        // Aspect is substituted first, then instance id; e.g. "x/%ASPECT%/%INSTANCEID%" with "a"
        // and "de.eq3.prod:12:1" gives "x/a/de.eq3.prod:12:1". A null argument throws.
        return endpointUnicast.replace(ASPECT, throttlingAspect).replace(INSTANCEID, instanceId);
    }
}
