package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

import java.lang.reflect.Method;

/**
 * Finds the Java method behind an XML-RPC method name.
 */
public interface IRpcHandler {

    /** The method that answers the name; an unknown name throws. */
    Method getMethod(String name) throws RpcException;
}
