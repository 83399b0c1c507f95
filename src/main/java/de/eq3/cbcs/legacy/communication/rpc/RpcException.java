package de.eq3.cbcs.legacy.communication.rpc;

/**
 * A failed RPC: a call that cannot be mapped, made or answered.
 */
public class RpcException extends RuntimeException {

    /**
     * Unchecked, so proxy and handler methods can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
