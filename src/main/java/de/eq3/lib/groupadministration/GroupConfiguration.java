package de.eq3.lib.groupadministration;

import java.util.List;

/**
 * One stored group: its id is the group device's address, its members are channel addresses.
 */
public class GroupConfiguration {

    private final String id;
    private final String type;
    private final String serviceKey;
    private final List<String> members;

    public GroupConfiguration(String id, String type, String serviceKey, List<String> members) {
        this.id = id;
        this.type = type;
        this.serviceKey = serviceKey;
        // The list is kept as passed in, so later changes by the caller show through.
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public List<String> getMembers() {
        return members;
    }
}
