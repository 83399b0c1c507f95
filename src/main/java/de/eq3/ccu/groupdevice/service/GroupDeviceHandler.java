/*
 * Creates a group device in the holder, registers its members with the group dispatcher, and seeds
 * the device by replaying each member's current values to the registered BidCos listeners. Later
 * member events come back through updateGroupValue, which stores the value on the group channel
 * and forwards it to ReGa only when it changed. Listeners must be added before createGroupDevice
 * to receive the seed values.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.ccu.bidcos.dispatcher.BidCosRpcDispatcher;
import de.eq3.ccu.bidcos.dispatcher.IBidCosEventListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.lib.util.Eq3Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates group devices in the holder and keeps their channels in step with their members.
 */
public class GroupDeviceHandler {

    private static final Eq3Logger log = new Eq3Logger(GroupDeviceHandler.class);

    private final BidCosRpcDispatcher dispatcher;
    private final VirtualDeviceHandlerRega virtualDeviceHandlerRega;
    private final GroupDeviceDispatcher groupDeviceDispatcher;
    private final VirtualDeviceHolder virtualDeviceHolder;
    private final List<IBidCosEventListener> listeners = new ArrayList<>();

    public GroupDeviceHandler(BidCosRpcDispatcher dispatcher, VirtualDeviceHandlerRega virtualDeviceHandlerRega,
            GroupDeviceDispatcher groupDeviceDispatcher, VirtualDeviceHolder virtualDeviceHolder) {
        this.dispatcher = dispatcher;
        this.virtualDeviceHandlerRega = virtualDeviceHandlerRega;
        this.groupDeviceDispatcher = groupDeviceDispatcher;
        this.virtualDeviceHolder = virtualDeviceHolder;
    }

    public void addBidCosEventListener(IBidCosEventListener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners get each member's current values, as if the members had reported them, so the
     * new group starts with its members' state.
     */
    public void createGroupDevice(String address, BidCosGroupDefinition definition, List<String> members) {
        virtualDeviceHolder.addDevice(new VirtualDevice(address, definition.getDeviceType(), definition.getChannelType()));
        groupDeviceDispatcher.addMembers(members);
        log.info("Group device {} created over {}", address, members);
        for (String member : members) {
            for (String valueKey : definition.getValueKeys()) {
                // One getValue per member and value key: 3 members and 2 keys make 6 calls.
                final Object value = dispatcher.getValue(member, valueKey);
                // These replayed events carry a null interfaceId, so listeners cannot rely on it.
                listeners.forEach(listener -> listener.event(null, member, valueKey, value));
            }
        }
    }

    public void updateGroupValue(String channelAddress, String valueKey, Object value) {
        // True only when the new value differs from the stored one, so equal values reported by
        // several members send one ReGa event. An address the holder does not know throws.
        if (virtualDeviceHolder.updateValue(channelAddress, valueKey, value)) {
            virtualDeviceHandlerRega.sendEvent(channelAddress, valueKey, value);
        }
    }
}
