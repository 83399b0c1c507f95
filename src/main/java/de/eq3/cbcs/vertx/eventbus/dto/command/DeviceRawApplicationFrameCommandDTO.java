/*
 * Adds a raw frame payload to the device command, and toJson writes it as hex under data next to
 * the base and device keys.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** A device command carrying a raw application frame. */
public class DeviceRawApplicationFrameCommandDTO extends DeviceCommandDTO {

    private final byte[] data;

    public DeviceRawApplicationFrameCommandDTO(String accessPointId, String deviceId, String callerId, int requestId,
            BackendCommandType commandType, byte[] data) {
        super(accessPointId, deviceId, callerId, requestId, commandType);
        this.data = data;
    }

    @Override
    public JsonObject toJson() {
        // A null payload gives a null data value, and an empty payload gives an empty string.
        return super.toJson().put("data", ByteArrayUtils.getHexString(data));
    }
}
