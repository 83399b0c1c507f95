/*
 * An RpcException that also carries the remote fault string and code, and optionally the answer as
 * a map. NotificationUtil leaves that map null when no answer arrived.
 */
package de.eq3.cbcs.legacy.communication.rpc;

import java.util.Map;

/**
 * A fault that the remote side answered, with its code and string.
 */
public class RpcRemoteException extends RpcException {

    private static final long serialVersionUID = 1L;

    private final String faultString;
    private final int faultCode;
    /**
     * Further details of the fault; may be null.
     */
    private final Map<String, Object> error;

    public RpcRemoteException(String message, String faultString, int faultCode, Map<String, Object> error) {
        super(message);
        this.faultString = faultString;
        this.faultCode = faultCode;
        this.error = error;
    }

    public String getFaultString() {
        return faultString;
    }

    public int getFaultCode() {
        return faultCode;
    }

    public Map<String, Object> getError() {
        return error;
    }
}
