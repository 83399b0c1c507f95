/*
 * Finds the access point marked as master among those in the shared "accesspoints" map.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPoint;

import io.vertx.core.Vertx;

/** Looks access points up in the local map "accesspoints" (id to access point). */
public final class AccessPointUtil {

    private AccessPointUtil() {
    }

    /**
     * Returns the first master met while iterating the map's values, so with several masters the
     * map's order decides; with none it throws AccessPointNotFoundException.
     */
    public static ShareableAccessPoint getFirstMasterAccessPoint(Vertx vertx) throws AccessPointNotFoundException {
        for (ShareableAccessPoint accessPoint : vertx.sharedData().<String, ShareableAccessPoint>getLocalMap("accesspoints").values()) {
            if (accessPoint.isMaster()) {
                return accessPoint;
            }
        }
        throw new AccessPointNotFoundException();
    }
}
