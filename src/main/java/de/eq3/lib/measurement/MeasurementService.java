/*
 * A singleton that filters values for datalogging. init reads the diagram file once and collects
 * the ADDRESS.KEY names it lists into a set. storeValue passes on only the values whose name is in
 * that set. Before init the set is empty, so storeValue stores nothing. Each init adds to the set
 * without clearing it.
 */
package de.eq3.lib.measurement;

import de.eq3.lib.datalogging.rrd.RrdDatalogging;
import de.eq3.lib.util.Eq3Logger;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores the values of the datapoints ({@code ADDRESS.KEY}) that the diagrams name.
 */
public final class MeasurementService {

    private static final Eq3Logger log = new Eq3Logger(MeasurementService.class);

    private static final MeasurementService instance = new MeasurementService();

    /**
     * Holds the names of the measured datapoints. Duplicates across diagrams collapse into a
     * single entry.
     */
    private final Set<String> datapoints = new HashSet<>();

    /**
     * Set by init. It is only used for datapoints that init has added.
     */
    private RrdDatalogging logging;

    private MeasurementService() {
    }

    public static MeasurementService getInstance() {
        return instance;
    }

    /** The diagrams file is an array of diagrams, each with its {@code datapoints}. */
    public void init(RrdDatalogging logging, String diagramConfigPath, String templatePath) {
        this.logging = logging;
        try {
            // Each diagram must be a JSON object with a datapoints array of strings. A read
            // failure turns into an UncheckedIOException.
            for (Object diagram : new JsonArray(Files.readString(Path.of(diagramConfigPath)))) {
                ((JsonObject) diagram).getJsonArray("datapoints").forEach(datapoint -> datapoints.add((String) datapoint));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.info("Measured datapoints: {}", datapoints);
    }

    public void storeValue(String address, String valueKey, double value) {
        // The name is the address and key joined by a dot; for example, address "DEV:1" and key
        // "LEVEL" give "DEV:1.LEVEL".
        String datapoint = address + "." + valueKey;
        if (datapoints.contains(datapoint)) {
            logging.storeValue(datapoint, value);
        }
    }
}
