package de.eq3.ccu.groupdevice.service;

import java.util.List;

/**
 * What a group type becomes: the group device's type, its channel's type and the value keys it
 * shares with its members.
 */
public class BidCosGroupDefinition {

    private final String type;
    private final String deviceType;
    private final String channelType;
    private final List<String> valueKeys;

    /**
     * valueKeys is kept as passed, not copied. The provider builds a fresh list for each
     * definition.
     */
    public BidCosGroupDefinition(String type, String deviceType, String channelType, List<String> valueKeys) {
        this.type = type;
        this.deviceType = deviceType;
        this.channelType = channelType;
        this.valueKeys = valueKeys;
    }

    public String getType() {
        return type;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getChannelType() {
        return channelType;
    }

    public List<String> getValueKeys() {
        return valueKeys;
    }
}
