/*
 * Turns an interface into an XML-RPC client through a dynamic proxy. Each call on the proxy is
 * written as a methodCall by XmlRpcWriter and posted over one shared HTTP/1.1 client to the given
 * URL. XmlRpcParser then reads the answer into an RpcResponse, whose result becomes the return
 * value. A fault answer is rethrown as its RpcRemoteException, and I/O or XML failures are wrapped
 * in RpcException.
 */
package de.eq3.cbcs.legacy.communication.rpc;

import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRpcParser;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRpcWriter;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.ReflectionFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLStreamException;

/**
 * Makes a Java interface whose methods carry {@link RpcMethod} an XML-RPC client of one URL.
 */
public final class RpcClient {

    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    /**
     * Charset name handed to XmlRpcParser for reading the response body.
     */
    private static final String ENCODING = "ISO-8859-1";

    private RpcClient() {
    }

    public static <T> T create(Class<T> api, String url) {
        // The field access and the writer are made once per proxy and shared by all of its calls.
        IFieldAccess access = new ReflectionFieldAccess();
        XmlRpcWriter writer = new XmlRpcWriter(access);
        URI uri = URI.create(url);
        InvocationHandler handler = (proxy, method, args) -> {
            // The XML-RPC name comes from the method's RpcMethod value, not from its Java name.
            String name = method.getAnnotation(RpcMethod.class).value();
            // A proxy passes null for a call with no arguments; an empty array keeps both the
            // writer's loop and the RpcRequest uniform.
            Object[] params = args == null ? new Object[0] : args;
            HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type", "text/xml")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(
                            writer.writeMethodCall(name, params).getBytes(StandardCharsets.ISO_8859_1)))
                    .build();
            try {
                InputStream body = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream()).body();
                RpcResponse response = new XmlRpcParser(body, access, ENCODING)
                        .parseMethodResponse(new RpcRequest(method, name, params));
                // A fault from the server ends the call with its RpcRemoteException, which is
                // unchecked, so no interface method has to declare it.
                if (response.getException() != null) {
                    throw response.getException();
                }
                return response.getResult();
            } catch (IOException | XMLStreamException e) {
                throw new RpcException("Calling " + name + " on " + url + " failed", e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing, so code further up can still see
                // the interruption.
                Thread.currentThread().interrupt();
                throw new RpcException("Calling " + name + " on " + url + " was interrupted", e);
            }
        };
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, handler));
    }
}
