/*
 * Builds a device description and a single channel for address:1. The device's description lists
 * the channel address, and the channel's description carries the device's address and type
 * alongside its own channel type.
 */
package de.eq3.ccu.virtualdevice.service.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

import java.util.List;

/**
 * A virtual device with its one channel {@code address:1}.
 */
public class VirtualDevice {

    private final DeviceDescription deviceDescription;
    private final List<VirtualChannel> channels;

    public VirtualDevice(String address, String type, String channelType) {
        // For address ABC the only channel is ABC:1, the address the holder and the group code key
        // on.
        String channelAddress = address + ":1";
        deviceDescription = new DeviceDescription(address, type, "", "", new String[] { channelAddress },
                new String[] { "MASTER" }, 1);
        // List.of makes the channel list unmodifiable.
        channels = List.of(new VirtualChannel(new DeviceDescription(channelAddress, channelType, address, type,
                new String[0], new String[] { "MASTER", "VALUES" }, 1)));
    }

    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    public List<VirtualChannel> getChannels() {
        return channels;
    }
}
