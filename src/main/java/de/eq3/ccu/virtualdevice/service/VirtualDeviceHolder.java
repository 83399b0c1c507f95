package de.eq3.ccu.virtualdevice.service;

import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The virtual devices of this server, their channels by address and the listeners to values set.
 */
public class VirtualDeviceHolder {

    /**
     * Copy-on-write lists, so devices and listeners can be added while setValue iterates.
     */
    private final List<VirtualDevice> devices = new CopyOnWriteArrayList<>();
    private final Map<String, VirtualChannel> channels = new ConcurrentHashMap<>();
    private final List<IVirtualDeviceEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addDevice(VirtualDevice device) {
        devices.add(device);
        // Only channels are indexed, so lookups take "X:1", not "X". A repeated address replaces
        // the earlier channel.
        for (VirtualChannel channel : device.getChannels()) {
            channels.put(channel.getDeviceDescription().getAddress(), channel);
        }
    }

    /**
     * The live list, not a copy, so callers see later additions.
     */
    public List<VirtualDevice> getDevices() {
        return devices;
    }

    public VirtualChannel getChannel(String address) {
        return channels.get(address);
    }

    public void addEventListener(IVirtualDeviceEventListener listener) {
        listeners.add(listener);
    }

    /** Stores the value and tells every listener; an unknown address throws. */
    public void setValue(String address, String valueKey, Object value) {
        updateValue(address, valueKey, value);
        for (IVirtualDeviceEventListener listener : listeners) {
            listener.valueSet(address, valueKey, value);
        }
    }

    /** Stores the value quietly; true when it changed. An unknown address throws. */
    public boolean updateValue(String address, String valueKey, Object value) {
        VirtualChannel channel = channels.get(address);
        if (channel == null) {
            throw new IllegalArgumentException("Unknown address " + address);
        }
        // Changed means the old value differs from the new: true over true gives false, and a
        // first non-null value gives true.
        return !Objects.equals(channel.setValue(valueKey, value), value);
    }
}
