/*
 * Narrows an access point command to one device by adding the device's id. The command type is
 * passed in by the caller and is not fixed.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** A command to a device, through its access point. */
public class DeviceCommandDTO extends AccessPointCommandDTO {

    private final String deviceId;

    public DeviceCommandDTO(String accessPointId, String deviceId, String callerId, int requestId, BackendCommandType commandType) {
        super(accessPointId, callerId, requestId, commandType);
        this.deviceId = deviceId;
    }

    @Override
    public JsonObject toJson() {
        // device.id is added after the base keys.
        return super.toJson().put("device.id", deviceId);
    }
}
