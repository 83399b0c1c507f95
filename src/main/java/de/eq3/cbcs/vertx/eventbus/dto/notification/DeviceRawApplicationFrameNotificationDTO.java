/*
 * Adds a device id and raw application frame bytes to the base notification. The bytes travel as
 * upper-case hex under data and are decoded back to bytes in init.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** A raw application frame that a device reported. */
public class DeviceRawApplicationFrameNotificationDTO extends BackendNotificationDTO
{
    private String deviceId;
    private byte[] applicationFramePayloadRaw;

    public DeviceRawApplicationFrameNotificationDTO()
    {
    }

    public DeviceRawApplicationFrameNotificationDTO(String accessPointId, String deviceId, String callerId, int requestId,
            BackendNotificationType notificationType, byte[] applicationFramePayloadRaw)
    {
        super(accessPointId, callerId, requestId, notificationType);
        this.deviceId = deviceId;
        this.applicationFramePayloadRaw = applicationFramePayloadRaw;
    }

    public byte[] getApplicationFramePayloadRaw()
    {
        return applicationFramePayloadRaw;
    }

    @Override
    public JsonObject toJson()
    {
        // Written as hex, so running toJson and then init gives back the same bytes.
        return super.toJson().put("device.id", deviceId).put("data", ByteArrayUtils.getHexString(applicationFramePayloadRaw));
    }

    @Override
    public void init(JsonObject json)
    {
        super.init(json);
        deviceId = json.getString("device.id");
        // parseHex accepts either case but needs an even length, so "0aff" gives 0x0A 0xFF. An odd
        // length or a non-hex character throws IllegalArgumentException, and a missing data key
        // throws NullPointerException.
        applicationFramePayloadRaw = ByteArrayUtils.getBytes(json.getString("data"));
    }
}
