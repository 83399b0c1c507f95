/*
 * Maps a backend notification to and from flat JSON. toJson writes four keys and init reads the
 * same four, so calling init with toJson's output restores the same field values. Subclasses
 * extend both methods and call the parent first.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

/**
 * A notification of the backend to the caller that sent a command, under the command's request id.
 */
public class BackendNotificationDTO
{
    private String accessPointId;
    private String callerId;
    private int requestId;
    private BackendNotificationType notificationType;

    /**
     * No-argument form for building an instance from JSON: create it empty, then call init.
     */
    public BackendNotificationDTO()
    {
    }

    public BackendNotificationDTO(String accessPointId, String callerId, int requestId, BackendNotificationType notificationType)
    {
        this.accessPointId = accessPointId;
        this.callerId = callerId;
        this.requestId = requestId;
        this.notificationType = notificationType;
    }

    public String getAccessPointId()
    {
        return accessPointId;
    }

    public void setCallerId(String callerId)
    {
        this.callerId = callerId;
    }

    public void setRequestId(int requestId)
    {
        this.requestId = requestId;
    }

    public void setNotificationType(BackendNotificationType notificationType)
    {
        this.notificationType = notificationType;
    }

    public JsonObject toJson()
    {
        // notificationType must be set, because a null type fails at name().
        return new JsonObject().put("accesspoint.id", accessPointId).put("caller.id", callerId).put("request.id", requestId)
                .put("notification.type", notificationType.name());
    }

    public void init(JsonObject json)
    {
        accessPointId = json.getString("accesspoint.id");
        callerId = json.getString("caller.id");
        // getInteger returns an Integer, so a missing request.id unboxes null and throws
        // NullPointerException.
        requestId = json.getInteger("request.id");
        // valueOf needs the exact constant name, such as "RESPONSE_ACK". An unknown name throws
        // IllegalArgumentException and a missing one throws NullPointerException.
        notificationType = BackendNotificationType.valueOf(json.getString("notification.type"));
    }
}
