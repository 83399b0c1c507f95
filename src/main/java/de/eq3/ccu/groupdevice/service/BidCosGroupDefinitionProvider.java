/*
 * Loads every group definition from a JSON file once, at construction, and answers lookups by type
 * from a map.
 */
package de.eq3.ccu.groupdevice.service;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The group definitions of the definitions file, a JSON array, by group type.
 */
public class BidCosGroupDefinitionProvider {

    private final Map<String, BidCosGroupDefinition> definitions = new HashMap<>();

    /**
     * Each entry needs a valueKeys array and type, deviceType and channelType strings. An
     * unreadable file is rethrown unchecked, so no provider is built.
     */
    public BidCosGroupDefinitionProvider(String path) {
        try {
            for (Object entry : new JsonArray(Files.readString(Path.of(path)))) {
                final JsonObject json = (JsonObject) entry;
                final List<String> valueKeys = new ArrayList<>();
                json.getJsonArray("valueKeys").forEach(key -> valueKeys.add((String) key));
                final BidCosGroupDefinition definition = new BidCosGroupDefinition(json.getString("type"),
                        json.getString("deviceType"), json.getString("channelType"), valueKeys);
                // A later entry with the same type replaces the earlier one.
                definitions.put(definition.getType(), definition);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null for a type the file does not define; BidCoSGroupService skips such groups.
     */
    public BidCosGroupDefinition getDefinition(String type) {
        return definitions.get(type);
    }
}
