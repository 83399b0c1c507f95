/*
 * Narrows a group's member addresses to those the dispatcher has a device description for, logging
 * each one dropped.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.lib.groupadministration.GroupConfiguration;
import de.eq3.lib.util.Eq3Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group that the interfaces know.
 */
public class BidCosGroupMemberProvider {

    private static final Eq3Logger log = new Eq3Logger(BidCosGroupMemberProvider.class);

    private final BidCosRpcDispatcher dispatcher;

    public BidCosGroupMemberProvider(BidCosRpcDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Keeps the group's order and any duplicates. Members [A, B] with only A known give [A].
     */
    public List<String> getMembers(GroupConfiguration group) {
        final List<String> members = new ArrayList<>();
        for (String address : group.getMembers()) {
            if (dispatcher.getDeviceDescription(address) == null) {
                log.info("Group {}: unknown member {} skipped", group.getId(), address);
            } else {
                members.add(address);
            }
        }
        return members;
    }
}
