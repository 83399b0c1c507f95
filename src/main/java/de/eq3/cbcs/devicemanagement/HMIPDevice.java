package de.eq3.cbcs.devicemanagement;

/**
 * An HmIP device: its id, its SGTIN and the access point it is reached through.
 */
public class HMIPDevice implements IDevice {

    private final String id;
    private final String sgtin;
    private final IAccessPoint accessPoint;

    /**
     * Stores the three values as given. None of them is checked for null.
     */
    public HMIPDevice(String id, String sgtin, IAccessPoint accessPoint) {
        this.id = id;
        this.sgtin = sgtin;
        this.accessPoint = accessPoint;
    }

    public String getId() {
        return id;
    }

    public String getSgtin() {
        return sgtin;
    }

    @Override
    public IAccessPoint getAccessPoint() {
        return accessPoint;
    }
}
