/*
 * Dispatches incoming XML-RPC calls to a target object. The constructor indexes the target's
 * methods by their RpcMethod name, getMethod resolves a name, and invoke calls the method, turning
 * each failure into an RpcException. system.multicall is answered here by running each bundled
 * request through invoke and collecting a result or a fault struct for each entry.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the {@link RpcMethod}s of a target object, and {@code system.multicall}.
 */
public class RpcHandler implements IRpcHandler {

    private static final String MULTICALL = "system.multicall";

    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    public RpcHandler(Object target) {
        this.target = target;
        // getMethods sees only public methods, inherited ones included; if two carry the same
        // RpcMethod value, the one put last stays in the map.
        for (Method method : target.getClass().getMethods()) {
            RpcMethod rpcMethod = method.getAnnotation(RpcMethod.class);
            if (rpcMethod != null) {
                method.setAccessible(true);
                methods.put(rpcMethod.value(), method);
            }
        }
        try {
            // multicall is private and is found with getDeclaredMethod on this class. The entry
            // lets getMethod resolve the name, while invoke calls multicall directly rather than
            // through this Method.
            methods.put(MULTICALL, RpcHandler.class.getDeclaredMethod("multicall", Object[].class));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Method getMethod(String name) throws RpcException {
        Method method = methods.get(name);
        if (method == null) {
            throw new RpcException("Unknown method " + name);
        }
        return method;
    }

    public Object invoke(RpcRequest request) throws RpcException {
        // Checked by name before any reflection, since the multicall Method belongs to RpcHandler,
        // not to the target.
        if (MULTICALL.equals(request.getMethodName())) {
            return multicall(request.getParams());
        }
        try {
            return request.getMethod().invoke(target, request.getParams());
        } catch (InvocationTargetException e) {
            // An RpcException thrown by the target passes through unchanged, so its fault code and
            // string survive; any other cause is wrapped with the cause's own message.
            Throwable cause = e.getCause();
            if (cause instanceof RpcException) {
                throw (RpcException) cause;
            }
            throw new RpcException(cause.getMessage(), cause);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new RpcException("Cannot call " + request.getMethodName(), e);
        }
    }

    /**
     * Each entry must already be an RpcRequest. A success becomes a one-element array holding the
     * result. A failure becomes a struct with faultCode and faultString, which are -1 and the
     * message unless the exception is an RpcRemoteException. One failing entry does not stop the
     * rest.
     */
    private Object[] multicall(Object[] requests) {
        Object[] results = new Object[requests.length];
        for (int i = 0; i < requests.length; i++) {
            try {
                results[i] = new Object[] {invoke((RpcRequest) requests[i])};
            } catch (RpcException e) {
                RpcStruct fault = new RpcStruct();
                fault.put("faultCode", e instanceof RpcRemoteException ? ((RpcRemoteException) e).getFaultCode() : -1);
                fault.put("faultString", e instanceof RpcRemoteException ? ((RpcRemoteException) e).getFaultString() : e.getMessage());
                results[i] = fault;
            }
        }
        return results;
    }
}
