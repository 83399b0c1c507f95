package de.eq3.ccu.virtualdevice.service;

/**
 * Told of each value set on a virtual channel through the holder.
 */
public interface IVirtualDeviceEventListener {

    /**
     * Called after the holder has stored the value, for every channel address. Each listener
     * filters its own.
     */
    void valueSet(String address, String valueKey, Object value);
}
