/*
 * Registers an event bus consumer that parses each message body as an XML-RPC call, invokes the
 * matching method on the target through RpcHandler, and replies with the written response. Parsing
 * and invocation run in executeBlocking, so a slow target does not hold the event loop. Exceptions
 * inside answer become fault replies rather than failed messages.
 */
package de.eq3.ccu.server.internal;

import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRpcParser;
import de.eq3.cbcs.legacy.communication.rpc.internal.format.xml.XmlRpcWriter;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.ReflectionFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcHandler;
import de.eq3.lib.util.Eq3Logger;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Answers the XML-RPC calls sent to an event bus address with the target's methods, off the event
 * loop; the reply is the response or fault, in the given encoding.
 */
public class RpcMessageHandler {

    private static final Eq3Logger log = new Eq3Logger(RpcMessageHandler.class);

    private final String encoding;
    private final RpcHandler handler;
    private final ReflectionFieldAccess access = new ReflectionFieldAccess();
    private final XmlRpcWriter writer = new XmlRpcWriter(access);

    public RpcMessageHandler(Vertx vertx, String encoding, Object target, String address) {
        this.encoding = encoding;
        this.handler = new RpcHandler(target);
        // The reply is sent from the blocking task's success handler, with the buffer answer
        // returns.
        vertx.eventBus().<Buffer>consumer(address,
                message -> vertx.executeBlocking(() -> answer(message.body())).onSuccess(message::reply));
    }

    private Buffer answer(Buffer body) {
        String xml;
        try {
            xml = writer.writeMethodResponse(handler.invoke(
                    new XmlRpcParser(new ByteArrayInputStream(body.getBytes()), access, encoding)
                            .parseMethodCall(handler)));
        } catch (RpcRemoteException e) {
            // Faults raised by the target keep their own code and string.
            xml = writer.writeFault(e.getFaultCode(), e.getFaultString());
        } catch (Exception e) {
            log.info("Call failed: {}", String.valueOf(e.getMessage()));
            // Any other failure, in parsing or invocation, becomes fault code -1 with the message;
            // String.valueOf turns a null message into "null".
            xml = writer.writeFault(-1, String.valueOf(e.getMessage()));
        }
        // The reply is encoded with the same charset the request was parsed with.
        return Buffer.buffer(xml.getBytes(Charset.forName(encoding)));
    }
}
