/*
 * Listens to the events the dispatcher reports and, for each group containing the reporting
 * address, passes the same value key and value to that group's device channel. The group device
 * handler then decides whether the value changed and forwards it to ReGa. No events arrive until
 * startListen is called.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.lib.groupadministration.GroupAdministrationService;
import de.eq3.lib.groupadministration.GroupConfiguration;

/**
 * Passes a member's event on to the channels of its groups' devices.
 */
public class BidCosDeviceEventHandler implements IBidCosEventListener {

    private final GroupAdministrationService groupAdministrationService;
    private final VirtualDeviceHolder virtualDeviceHolder;
    private final GroupDeviceHandler groupDeviceHandler;

    public BidCosDeviceEventHandler(GroupAdministrationService groupAdministrationService,
            VirtualDeviceHolder virtualDeviceHolder, GroupDeviceHandler groupDeviceHandler) {
        this.groupAdministrationService = groupAdministrationService;
        this.virtualDeviceHolder = virtualDeviceHolder;
        this.groupDeviceHandler = groupDeviceHandler;
    }

    public void startListen(BidCosRpcDispatcher dispatcher) {
        dispatcher.addEventListener(this);
    }

    @Override
    public void event(String interfaceId, String address, String valueKey, Object value) {
        for (GroupConfiguration group : groupAdministrationService.getGroups(address)) {
            // Group devices have one channel, address plus ":1", so group G is updated on G:1.
            final String channelAddress = group.getId() + ":1";
            // a group whose type was unknown has no device
            if (virtualDeviceHolder.getChannel(channelAddress) != null) {
                // updateGroupValue throws for an address the holder does not know, which is why
                // the channel is checked first.
                groupDeviceHandler.updateGroupValue(channelAddress, valueKey, value);
            }
        }
    }
}
