/*
 * Adds a device id, a channel index and a key-value map to the base notification, and writes and
 * reads them together with the base keys.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

import java.util.Map;

/** Values of one channel of a device. */
public class DeviceChannelValuesNotificationDTO extends BackendNotificationDTO
{
    private String deviceId;
    private int channelIndex;
    private Map<String, Object> values;

    public DeviceChannelValuesNotificationDTO()
    {
    }

    public DeviceChannelValuesNotificationDTO(String accessPointId, String deviceId, int channelIndex, String callerId, int requestId,
            BackendNotificationType notificationType, Map<String, Object> values)
    {
        super(accessPointId, callerId, requestId, notificationType);
        this.deviceId = deviceId;
        this.channelIndex = channelIndex;
        this.values = values;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public int getChannelIndex()
    {
        return channelIndex;
    }

    @Override
    public JsonObject toJson()
    {
        // The values map is written under values, and init reads it back as a nested object with
        // getJsonObject.
        return super.toJson().put("device.id", deviceId).put("channel.index", channelIndex).put("values", values);
    }

    @Override
    public void init(JsonObject json)
    {
        super.init(json);
        deviceId = json.getString("device.id");
        // As with request.id, a missing channel.index throws NullPointerException on unboxing.
        channelIndex = json.getInteger("channel.index");
        JsonObject valuesJson = json.getJsonObject("values");
        // Absent values stay null rather than becoming an empty map, and getMap gives the JSON
        // object's backing map.
        values = valuesJson == null ? null : valuesJson.getMap();
    }
}
