package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.IAccessPoint;

import io.vertx.core.shareddata.Shareable;

/** An access point as kept in the local map "accesspoints", under its id. */
public class ShareableAccessPoint implements IAccessPoint, Shareable {

    /**
     * Shareable lets the local map hand out this instance itself, and final fields keep it
     * unchanged for every reader.
     */
    private final String id;
    private final boolean master;

    public ShareableAccessPoint(String id, boolean master) {
        this.id = id;
        this.master = master;
    }

    @Override
    public String getID() {
        return id;
    }

    public boolean isMaster() {
        return master;
    }
}
