package de.eq3.throttling.interfacedefinition.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A bandwidth of a bucket: capacity tokens per period. Equal by id, so a set holds one bandwidth per id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BandwidthConfig {

    public final String id;

    public final long capacity;

    public final long periodSeconds;

    /**
     * No-arg constructor for Jackson. Fields absent from the JSON keep these sample values.
     */
    @SuppressWarnings("unused")
    private BandwidthConfig() {
        // 15 tokens every 3 seconds.
        this.id = "shortCycle";
        this.capacity = 15L;
        this.periodSeconds = 3L;
    }

    public BandwidthConfig(String id, long capacity, long periodSeconds) {
        this.id = id;
        this.capacity = capacity;
        this.periodSeconds = periodSeconds;
    }

    /**
     * Only the id counts: 15/3 and 100/60 under the same id are equal, so a set keeps only one of
     * them.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BandwidthConfig && Objects.equals(id, ((BandwidthConfig) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: hashes the id only; a null id is allowed.
        return Objects.hashCode(id);
    }
}
