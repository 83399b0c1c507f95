/*
 * Serializes a command for one access point into flat JSON. Subclasses call their parent's toJson
 * and add keys to it, so the four base keys appear in every subclass's output.
 */
package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** A command to an access point; the backend answers the caller under the request id. */
public class AccessPointCommandDTO implements ICommandDTO {

    private final String accessPointId;
    private final String callerId;
    private final int requestId;
    private final BackendCommandType commandType;

    public AccessPointCommandDTO(String accessPointId, String callerId, int requestId, BackendCommandType commandType) {
        this.accessPointId = accessPointId;
        this.callerId = callerId;
        this.requestId = requestId;
        this.commandType = commandType;
    }

    @Override
    public JsonObject toJson() {
        // commandType.name() gives the constant's name, for example ACCESSPOINT_EMC_COMMAND, and a
        // null commandType throws NullPointerException here.
        return new JsonObject().put("accesspoint.id", accessPointId).put("caller.id", callerId).put("request.id", requestId)
                .put("command.type", commandType.name());
    }
}
