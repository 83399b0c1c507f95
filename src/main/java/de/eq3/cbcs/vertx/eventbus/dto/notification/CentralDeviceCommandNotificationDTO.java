/*
 * Carries a central device command as an event-bus notification. On top of the device and channel
 * values handled by the parent DTO, it adds a command type and an application sequence number.
 * toJson writes both as extra keys into the parent's JSON, and init reads them back from the same
 * keys, so the two methods must stay in step for a round trip.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import io.vertx.core.json.JsonObject;

import java.util.Map;

public class CentralDeviceCommandNotificationDTO extends DeviceChannelValuesNotificationDTO
{
    
    /**
     * This key is shared by toJson and init, so a message written by one is read back by the
     * other.
     */
    private static final String JSON_ELEMENT_APPLICATION_SEQUENCE_NUMBER = "application.sequence.number";
    private CentralDeviceCommandType centralDeviceCommandType;
    
    /**
     * Stays 0 when never set, and toJson writes it as 0 in that case.
     */
    private int applicationSequenceNumber;
    
    /**
     * Fixes the caller id to the enum name, the request id to -1 and the notification type, which
     * are the same values the four-argument constructor passes to the parent.
     */
    public CentralDeviceCommandNotificationDTO()
    {
        super();
        this.setCallerId(BackendNotificationType.CENTRAL_DEVICE_COMMAND.name());
        this.setRequestId(-1);
        this.setNotificationType(BackendNotificationType.CENTRAL_DEVICE_COMMAND);
    }
    
    public CentralDeviceCommandNotificationDTO(String accessPointId, String deviceId, int channelIndex, Map<String, Object> values)
    {
        super(accessPointId, deviceId, channelIndex, BackendNotificationType.CENTRAL_DEVICE_COMMAND.name(), -1,
                BackendNotificationType.CENTRAL_DEVICE_COMMAND, values);
    }
    
    public CentralDeviceCommandType getCentralDeviceCommandType()
    {
        return centralDeviceCommandType;
    }

    public void setCentralDeviceCommandType(CentralDeviceCommandType centralDeviceCommandType)
    {
        this.centralDeviceCommandType = centralDeviceCommandType;
    }
    
    public int getApplicationSequenceNumber()
    {
        return applicationSequenceNumber;
    }

    public void setApplicationSequenceNumber(int applicationSequenceNumber)
    {
        this.applicationSequenceNumber = applicationSequenceNumber;
    }

    @Override
    public JsonObject toJson()
    {
        JsonObject message = super.toJson();

        // The command type is written as its integer value, so it must be set before toJson is
        // called. init maps that integer back with getByValue.
        message.put("subsystem.command", centralDeviceCommandType.getValue());
        message.put(JSON_ELEMENT_APPLICATION_SEQUENCE_NUMBER, applicationSequenceNumber);

        return message;
    }

    @Override
    public void init(JsonObject json)
    {
        super.init(json);
        this.centralDeviceCommandType = CentralDeviceCommandType.getByValue(json.getInteger("subsystem.command"));
        this.applicationSequenceNumber = json.getInteger(JSON_ELEMENT_APPLICATION_SEQUENCE_NUMBER);
    }
    
    @Override
    public String toString()
    {
        return "CentralLinkMessageObject [accessPointID=" + this.getAccessPointId() + ", deviceID=" + this.getDeviceId() + ", channelIndex="
                + this.getChannelIndex() + ", centralLinkCommandType=" + centralDeviceCommandType + "]";
    }
    
}
