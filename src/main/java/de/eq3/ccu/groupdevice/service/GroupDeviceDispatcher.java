/*
 * Listens to values set on virtual channels, takes the part of the channel address before the
 * colon as a group id, and forwards the value to that group's members through the BidCos
 * dispatcher. Only members registered through addMembers, which GroupDeviceHandler calls when it
 * creates a group device, receive it.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.virtualdevice.service.IVirtualDeviceEventListener;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupConfiguration;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends a value set on a group channel to each of the group's members that an interface knows.
 */
public class GroupDeviceDispatcher implements IVirtualDeviceEventListener {

    private final BidCosRpcDispatcher dispatcher;
    private final GroupAdministrationService groupAdministrationService;
    /**
     * One set for all groups: an address added for one group counts as known for any group that
     * lists it.
     */
    private final Set<String> knownMembers = ConcurrentHashMap.newKeySet();

    public GroupDeviceDispatcher(BidCosRpcDispatcher dispatcher, GroupAdministrationService groupAdministrationService) {
        this.dispatcher = dispatcher;
        this.groupAdministrationService = groupAdministrationService;
    }

    void addMembers(List<String> members) {
        knownMembers.addAll(members);
    }

    @Override
    public void valueSet(String address, String valueKey, Object value) {
        // Channel G:1 gives group id G; a channel whose prefix names no group sends nothing.
        final GroupConfiguration group = groupAdministrationService.getGroup(address.split(":")[0]);
        if (group != null) {
            for (String member : group.getMembers()) {
                if (knownMembers.contains(member)) {
                    dispatcher.setValue(member, valueKey, value);
                }
            }
        }
    }
}
