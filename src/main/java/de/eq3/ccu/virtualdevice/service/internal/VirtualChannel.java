package de.eq3.ccu.virtualdevice.service.internal;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * A channel of a virtual device: its description and its values by key.
 */
public class VirtualChannel {

    private final DeviceDescription deviceDescription;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Package-private: only code in this package creates channels.
     */
    VirtualChannel(DeviceDescription deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    public synchronized Object getValue(String valueKey) {
        return values.get(valueKey);
    }

    /** Stores the value and gives the one it replaces. */
    public synchronized Object setValue(String valueKey, Object value) {
        return values.put(valueKey, value);
    }
}
