/*
 * Judges backend answers and turns unwanted ones into RpcRemoteException, always with fault code
 * -1.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;

import io.vertx.core.json.JsonObject;

public final class NotificationUtil {

    private NotificationUtil() {
    }

    /**
     * A null answer, meaning none arrived in time, fails; every type other than RESPONSE_NAK
     * counts as success.
     */
    public static boolean isResponseSuccessful(JsonObject response) {
        return response != null && getNotificationType(response) != BackendNotificationType.RESPONSE_NAK;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown type name, and NullPointerException
     * when "notification.type" is missing.
     */
    public static BackendNotificationType getNotificationType(JsonObject response) {
        return BackendNotificationType.valueOf(response.getString("notification.type"));
    }

    /** The fault for an unwanted answer; null stands for no answer in time. */
    public static RpcRemoteException getRpcRemoteException(JsonObject response) {
        if (response == null) {
            return new RpcRemoteException("No answer in time", "No answer in time", -1, null);
        }
        String message = "Unexpected answer " + getNotificationType(response);
        return new RpcRemoteException(message, message, -1, response.getMap());
    }

    /**
     * Uses the exception's toString as both message and fault string.
     */
    public static RpcRemoteException getRpcRemoteException(Exception e) {
        return new RpcRemoteException(e.toString(), e.toString(), -1, null);
    }
}
