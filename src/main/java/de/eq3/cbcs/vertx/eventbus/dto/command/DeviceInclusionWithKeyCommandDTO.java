/*
 * Extends the device command with a key as bytes, written as upper-case hex under inclusion.key.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** The inclusion of one device with the key it is to be included with. */
public class DeviceInclusionWithKeyCommandDTO extends DeviceCommandDTO {

    /**
     * Stored by reference, so later changes to the caller's array show in any JSON built
     * afterwards.
     */
    private final byte[] inclusionKey;

    public DeviceInclusionWithKeyCommandDTO(String accessPointId, String deviceId, String callerId, int requestId,
            BackendCommandType commandType, byte[] inclusionKey) {
        super(accessPointId, deviceId, callerId, requestId, commandType);
        this.inclusionKey = inclusionKey;
    }

    @Override
    public JsonObject toJson() {
        return super.toJson().put("inclusion.key", ByteArrayUtils.getHexString(inclusionKey));
    }
}
