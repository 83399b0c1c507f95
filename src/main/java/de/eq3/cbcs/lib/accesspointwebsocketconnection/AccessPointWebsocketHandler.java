/*
 * Turns each binary frame of one access point's websocket into a JSON message on the Vert.x event
 * bus. Each message carries the access point's sgtin, its protocol version and the frame bytes as
 * upper-case hex, and no state is kept between frames.
 */
package de.eq3.cbcs.lib.accesspointwebsocketconnection;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.json.JsonObject;

/**
 * Handles the frames of one access point's websocket: each is published on {@link #ADDRESS}.
 */
public class AccessPointWebsocketHandler implements Handler<Buffer> {

    public static final String ADDRESS = "access.point.message";

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(AccessPointWebsocketHandler.class);

    private final String sgtin;
    private final String protocolVersion;
    private final Vertx vertx;

    public AccessPointWebsocketHandler(ServerWebSocket ws, String sgtin, String protocolVersion, Vertx vertx) {
        this.sgtin = sgtin;
        this.protocolVersion = protocolVersion;
        this.vertx = vertx;
    }

    @Override
    public void handle(Buffer frame) {
        logger.debug("AP {}: received {} bytes", sgtin, frame.length());
        // publish, not send, so every consumer registered on ADDRESS gets a copy, and with no
        // consumer the message is dropped. A frame of bytes 0x0A 0xFF gives data "0AFF".
        vertx.eventBus().publish(ADDRESS, new JsonObject()
            .put("sgtin", sgtin)
            .put("protocol.version", protocolVersion)
            .put("data", ByteArrayUtils.getHexString(frame.getBytes())));
    }
}
