/*
 * Adds a production tool command type and data to the base access point command and fixes the
 * command type to ACCESSPOINT_PRODUCTION_TOOL_COMMAND. Type and data are mutable and set after
 * construction, and toJson reads their current values each time it runs.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** A command to the production tool of an access point, which generates keys. */
public class AccessPointProductionToolCommandDTO extends AccessPointCommandDTO {

    /**
     * Stays 0 unless setProductionToolCommandType is called.
     */
    private int productionToolCommandType;
    private byte[] productionToolCommandData;

    public AccessPointProductionToolCommandDTO(String accessPointId, String callerId, int requestId) {
        super(accessPointId, callerId, requestId, BackendCommandType.ACCESSPOINT_PRODUCTION_TOOL_COMMAND);
    }

    public void setProductionToolCommandType(int productionToolCommandType) {
        this.productionToolCommandType = productionToolCommandType;
    }

    public void setProductionToolCommandData(byte[] productionToolCommandData) {
        this.productionToolCommandData = productionToolCommandData;
    }

    @Override
    public JsonObject toJson() {
        // Null data, the default, is written as a null value instead of being omitted.
        return super.toJson().put("production.tool.command.type", productionToolCommandType)
                .put("production.tool.command.data", ByteArrayUtils.getHexString(productionToolCommandData));
    }
}
