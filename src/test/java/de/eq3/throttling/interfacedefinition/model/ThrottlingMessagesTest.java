/*
 * Round-trips two throttling messages through Vert.x JsonObject.mapFrom and mapTo and compares
 * each field. It also checks that a set of BandwidthConfig keeps one entry per id and that
 * TopicHelper fills both placeholders of a unicast endpoint.
 */
package de.eq3.throttling.interfacedefinition.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.eq3.throttling.interfacedefinition.endpoints.throttlemanager.v1.GlobalConfigGetResponse;
import de.eq3.throttling.interfacedefinition.endpoints.throttler.v1.BucketBandwidthsSetRequest;
import de.eq3.throttling.interfacedefinition.util.TopicHelper;

import io.vertx.core.json.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ThrottlingMessagesTest {

    /**
     * Reduces a bandwidth set to its size plus the id, capacity and period of one element. Every
     * set here has exactly one element, so that element is the only one.
     */
    private static List<Object> values(Set<BandwidthConfig> bandwidths) {
        BandwidthConfig b = bandwidths.iterator().next();
        return List.of(bandwidths.size(), b.id, b.capacity, b.periodSeconds);
    }

    @Test
    void messagesKeepTheirValuesThroughJson() {
        // The id, the capacity 60 and the period of 61 seconds are given in that order, as values
        // shows.
        Set<BandwidthConfig> bandwidths = Set.of(new BandwidthConfig("minute", 60L, 61L));
        GlobalConfigGetResponse config = JsonObject.mapFrom(new GlobalConfigGetResponse("api", "de.eq3.prod:1:1", false,
                bandwidths, Map.of("/p", 2))).mapTo(GlobalConfigGetResponse.class);
        assertEquals(List.of("api", "de.eq3.prod:1:1", false, Map.of("/p", 2)),
                List.of(config.throttlingAspect, config.instanceId, config.dropRequests, config.costs));
        // Capacity and period differ (60 and 61), so if mapping swapped the two fields, this
        // assertion would fail.
        assertEquals(List.of(1, "minute", 60L, 61L), values(config.bandwidthConfigs));

        BucketBandwidthsSetRequest request = JsonObject.mapFrom(new BucketBandwidthsSetRequest("B1", bandwidths))
                .mapTo(BucketBandwidthsSetRequest.class);
        assertEquals("B1", request.bucketId);
        assertEquals(List.of(1, "minute", 60L, 61L), values(request.bandwidths));
    }

    @Test
    void setKeepsOneBandwidthPerId() {
        Set<BandwidthConfig> bandwidths = new HashSet<>(Set.of(new BandwidthConfig("a", 1L, 1L)));
        // add returns false for a second config with id "a" even though its capacity and period
        // differ. Set membership therefore goes by id alone, and the first entry stays.
        assertFalse(bandwidths.add(new BandwidthConfig("a", 2L, 2L)));
        assertEquals(List.of(1, "a", 1L, 1L), values(bandwidths));
    }

    @Test
    void topicHelperFillsBothPlaceholders() {
        // The aspect "api" comes before the instance id in the topic, with the endpoint's fixed
        // parts around them.
        assertEquals("/throttling/api/de.eq3.prod:12:1/bucket/bandwidths/set/request/v1",
                TopicHelper.getSubscriptionTopic(BucketBandwidthsSetRequest.ENDPOINT_UNICAST, "api", "de.eq3.prod:12:1"));
    }
}
