/*
 * Adds an EMC command type and data to the base access point command and fixes the command type to
 * ACCESSPOINT_EMC_COMMAND. The EMC type and data are set after construction through setters.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** An EMC command that the access point itself executes. */
public class AccessPointEmcCommandDTO extends AccessPointCommandDTO {

    /**
     * Stays 0 if the setter is never called.
     */
    private int emcCommandType;
    private byte[] emcCommandData;

    public AccessPointEmcCommandDTO(String accessPointId, String callerId, int requestId) {
        super(accessPointId, callerId, requestId, BackendCommandType.ACCESSPOINT_EMC_COMMAND);
    }

    public void setEmcCommandType(int emcCommandType) {
        this.emcCommandType = emcCommandType;
    }

    public void setEmcCommandData(byte[] emcCommandData) {
        this.emcCommandData = emcCommandData;
    }

    @Override
    public JsonObject toJson() {
        // Data is written as upper-case hex, so bytes 0x01 0xAB give "01AB", and unset data gives
        // a null value.
        return super.toJson().put("emc.command.type", emcCommandType).put("emc.command.data", ByteArrayUtils.getHexString(emcCommandData));
    }
}
