package de.eq3.throttling.interfacedefinition.endpoints.throttler.v1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.eq3.throttling.interfacedefinition.model.BandwidthConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * A command to the client to set the bandwidths for the instance itself. If the bandwidth with id x already exists, it will
 * be overridden, otherwise it will be added. The request has the following properties:
 *
 * bandwidths: A set of BandwidthConfig objects that represent the bandwidths that should be added.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalBandwidthsSetRequest {

    /**
     * Unicast topic aimed at one instance. Both placeholders must be replaced.
     */
    public static final String ENDPOINT_UNICAST = "/throttling/%ASPECT%/%INSTANCEID%/global/bandwidths/set/request/v1";
    /**
     * Topic for every instance of the aspect. Only %ASPECT% is replaced.
     */
    public static final String ENDPOINT = "/throttling/%ASPECT%/global/bandwidths/set/request/v1";

    public final Set<BandwidthConfig> bandwidths;

    /**
     * No-arg constructor for Jackson. A missing bandwidths property keeps the two sample entries.
     */
    private GlobalBandwidthsSetRequest() {
        this.bandwidths = new HashSet<BandwidthConfig>() {{
            add(new BandwidthConfig("shortCycle", 15L, 3L));
            add(new BandwidthConfig("longCycle", 300L, 86400L));
        }};
    }

    /**
     * The set is stored by reference, and null is not rejected.
     */
    public GlobalBandwidthsSetRequest(final Set<BandwidthConfig> bandwidths) {
        this.bandwidths = bandwidths;
    }

}
