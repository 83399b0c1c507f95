package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;

import io.vertx.core.Vertx;
import io.vertx.core.shareddata.LocalMap;

/** Looks devices up in the local map "devices" (id to device). */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    private static LocalMap<String, ShareableHMIPDevice> devices(Vertx vertx) {
        return vertx.sharedData().getLocalMap("devices");
    }

    /** The id of the device with this SGTIN, or null. */
    public static String getDeviceID(String sgtin, Vertx vertx) {
        // This scans every device. If two devices share an SGTIN, which id comes back is not
        // defined.
        for (ShareableHMIPDevice device : devices(vertx).values()) {
            if (device.getSgtin().equals(sgtin)) {
                return device.getId();
            }
        }
        return null;
    }

    /** The device of this id, or null when the id is null or unknown. */
    public static ShareableHMIPDevice getDevice(String deviceID, Vertx vertx) {
        return deviceID == null ? null : devices(vertx).get(deviceID);
    }
}
