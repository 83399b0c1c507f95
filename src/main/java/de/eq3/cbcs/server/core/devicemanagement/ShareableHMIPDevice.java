package de.eq3.cbcs.server.core.devicemanagement;

import de.eq3.cbcs.devicemanagement.HMIPDevice;
import de.eq3.cbcs.devicemanagement.IAccessPoint;

import io.vertx.core.shareddata.Shareable;

/** A device as kept in the local map "devices", under its id. */
public class ShareableHMIPDevice extends HMIPDevice implements Shareable {

    /**
     * Shareable, so the local map hands out this instance itself.
     */
    public ShareableHMIPDevice(String id, String sgtin, IAccessPoint accessPoint) {
        super(id, sgtin, accessPoint);
    }
}
