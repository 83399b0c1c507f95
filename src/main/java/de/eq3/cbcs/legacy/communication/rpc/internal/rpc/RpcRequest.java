/*
 * Holds a call's resolved Method, its XML-RPC name and its parameters.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import java.lang.reflect.Method;

public class RpcRequest {

    private final Method method;
    private final String methodName;
    private final Object[] params;

    /**
     * Gives an empty parameter array rather than null.
     */
    public RpcRequest(Method method, String methodName) {
        this(method, methodName, new Object[0]);
    }

    /**
     * The params array is stored as passed, not copied.
     */
    public RpcRequest(Method method, String methodName, Object... params) {
        this.method = method;
        this.methodName = methodName;
        this.params = params;
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getParams() {
        return params;
    }
}
