package de.eq3.lib.groupadministration;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Knows the stored groups by their device address and has each created by its service.
 */
public final class GroupAdministrationService {

    private static final GroupAdministrationService instance = new GroupAdministrationService();

    /**
     * Key is the group's id, its device address.
     */
    private final Map<String, GroupConfiguration> groups = new HashMap<>();

    private GroupAdministrationService() {
    }

    public static GroupAdministrationService getInstance() {
        return instance;
    }

    /**
     * All groups are known before the first is created, so a new group's members' values find it.
     */
    public void init(GroupPersistanceProviderFileSystem provider, Map<String, IGroupService> services)
            throws IOException {
        final List<GroupConfiguration> stored = provider.loadGroups();
        // A later group with the same id replaces the earlier in the map, but both are created.
        stored.forEach(group -> groups.put(group.getId(), group));
        // A service key with no entry in services ends in a NullPointerException.
        stored.forEach(group -> services.get(group.getServiceKey()).createGroup(group));
    }

    public GroupConfiguration getGroup(String deviceAddress) {
        return groups.get(deviceAddress);
    }

    public List<GroupConfiguration> getGroups(String memberAddress) {
        // Scans every group; an address in no group gives an empty list, which is unmodifiable.
        return groups.values().stream().filter(group -> group.getMembers().contains(memberAddress)).toList();
    }
}
