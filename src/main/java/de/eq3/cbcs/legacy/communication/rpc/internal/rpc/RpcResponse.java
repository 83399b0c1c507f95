/*
 * The outcome of one call. It holds either a result, with fault code 0 and no exception, or a
 * fault code and its RpcRemoteException, with a null result. RpcClient tells the two apart by
 * whether getException is null.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;

public class RpcResponse {

    private final RpcRequest request;
    private final Object result;
    private final int faultCode;
    private final RpcRemoteException exception;

    public RpcResponse(RpcRequest request, Object result) {
        this.request = request;
        this.result = result;
        this.faultCode = 0;
        this.exception = null;
    }

    public RpcResponse(RpcRequest request, int faultCode, RpcRemoteException exception) {
        this.request = request;
        this.result = null;
        this.faultCode = faultCode;
        this.exception = exception;
    }

    public RpcRequest getRequest() {
        return request;
    }

    /**
     * Null both for a fault and for a call whose result was nil, so check getException first.
     */
    public Object getResult() {
        return result;
    }

    public int getFaultCode() {
        return faultCode;
    }

    /** The fault, or null when the call succeeded. */
    public RpcRemoteException getException() {
        return exception;
    }
}
