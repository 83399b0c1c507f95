/*
 * Reads the group storage file on each call and turns every object in its JSON array into a
 * GroupConfiguration holding the id, type, serviceKey and a list of member strings. Nothing is
 * cached, and the file is never written here.
 */
package de.eq3.lib.groupadministration;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the group storage file, a JSON array; a missing file holds none.
 */
public class GroupPersistanceProviderFileSystem {

    private final Path path;

    public GroupPersistanceProviderFileSystem(String path) {
        this.path = Path.of(path);
    }

    public List<GroupConfiguration> loadGroups() throws IOException {
        final List<GroupConfiguration> groups = new ArrayList<>();
        if (Files.exists(path)) {
            // The whole file is read and parsed as one array. Every element must be a JSON object;
            // any other element fails the cast below.
            for (Object entry : new JsonArray(Files.readString(path))) {
                final JsonObject group = (JsonObject) entry;
                final List<String> members = new ArrayList<>();
                // A group without a members array makes getJsonArray return null, and the forEach
                // then throws a NullPointerException.
                group.getJsonArray("members").forEach(member -> members.add((String) member));
                // getString returns null for a missing key, so absent id, type or serviceKey
                // values end up as null fields.
                groups.add(new GroupConfiguration(group.getString("id"), group.getString("type"),
                        group.getString("serviceKey"), members));
            }
        }
        return groups;
    }
}
