package de.eq3.ccu.bidcos.dispatcher;

/**
 * Told of each event that an interface process reports to the dispatcher.
 */
public interface IBidCosEventListener {

    /**
     * interfaceId may be null: GroupDeviceHandler passes null when it replays a member's current
     * values.
     */
    void event(String interfaceId, String address, String valueKey, Object value);
}
