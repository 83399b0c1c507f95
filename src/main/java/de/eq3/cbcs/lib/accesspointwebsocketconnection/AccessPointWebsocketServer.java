/*
 * Vert.x verticle that accepts websocket connections from access points on an HTTP server, which
 * it creates only when a message arrives on QUEUE_START_HAP_CONNECTOR. Each websocket handshake is
 * decided asynchronously: status 101 accepts it, 429 rejects it when the throttling check fails,
 * and 400 rejects it when the SGTIN or HAP-Protocol-Version header is missing. An accepted socket
 * gets an AccessPointWebsocketHandler for its frames. Plain HTTP requests receive an empty
 * response and are closed. Both paths can log the remote IP and publish an IP-based token-consume
 * event, depending on service properties.
 */
package de.eq3.cbcs.lib.accesspointwebsocketconnection;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.throttling.interfacedefinition.outputs.throttler.internal.v1.IPBasedTokenConsumeEvent;
import de.eq3.vertx.manager.contract.Condition;
import de.eq3.vertx.manager.contract.JMXManaged;
import de.eq3.vertx.manager.contract.WaitForCondition;
import de.eq3.vertx.manager.util.IPLogging;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.MultiMap;
import io.vertx.core.eventbus.Message;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.json.JsonObject;

import java.util.Collections;

/**
 * Creates the server side of an access point connection. The startup of the server is triggered by an event on the eventbus (
 * {@link AccessPointWebsocketServer#QUEUE_START_HAP_CONNECTOR}). The communication with the HAPs of each established websocket connection is
 * handled by a new {@link AccessPointWebsocketHandler}.
 *
 */
@JMXManaged
@WaitForCondition("backend.ready")
public class AccessPointWebsocketServer extends AbstractVerticle {

    private IEQ3Logger logger = EQ3LoggerFactory.getLogger(getClass());
    /**
     * Remote IP messages go through a logger obtained for IPLogging rather than for this class.
     */
    private static IEQ3Logger ipLogger = EQ3LoggerFactory.getLogger(IPLogging.class);
    public static final String QUEUE_START_HAP_CONNECTOR = "access.point.connector.open";
    /**
     * Stays null until the open message has been handled.
     */
    private HttpServer server;

    @Override
    public void start() throws Exception {
        super.start();

        // Start only registers the consumer; no server is created or bound until a message reaches
        // this address.
        vertx.eventBus().consumer(QUEUE_START_HAP_CONNECTOR, openConnectorPostDeployment);
        Condition.fulfilled(this);
        logger.info("SYSTEM: {} Verticle or Worker started", this.getClass().getSimpleName());

    }

    /**
     * Handles incoming websocket connections: checks the required headers and, if present, creates a new handler handling all the
     * communication with the HAP.
     */
    Handler<ServerWebSocket> websocketHandler = ws -> {
        // The promise is completed with an HTTP status, either at once or later in the throttling
        // reply callback.
        Future<Integer> future = Future.future(promise -> {
            // Log IP if needed
            if (ServiceProperties.getBool("Log.External.IP.Adresses", true)) {
                ipLogger.info("SYSTEM: AccessPoint WebSocket connection from IP {}", ws.remoteAddress().host());
            }

            // Published rather than sent, so every consumer on that address receives it and no
            // reply is expected.
            if (ServiceProperties.getBool("Throttling.IP.Based.Enabled", false)) {
                IPBasedTokenConsumeEvent event = new IPBasedTokenConsumeEvent("ip.accesspoint.websocket", ws.remoteAddress().host());
                vertx.eventBus().publish(IPBasedTokenConsumeEvent.OUTPUT,
                        JsonObject.mapFrom(event));
            }

            MultiMap httpHeaders = ws.headers();

            // Both headers must be present; otherwise the handshake is rejected with 400 further
            // down.
            if (httpHeaders.contains("SGTIN") && httpHeaders.contains("HAP-Protocol-Version")) {
                // store and uppercase the SGTIN
                final String sgtin = httpHeaders.get("SGTIN").toUpperCase();

                final String protocolVersion = httpHeaders.get("HAP-Protocol-Version");

                boolean isThrottlingEnabled = ServiceProperties.getBool("AccessPoint.WebSocket.Throttling.Enabled", false);

                if (isThrottlingEnabled) {
                    // Any failed reply, including a timeout or the absence of a consumer, counts
                    // as a throttling rejection and gives 429.
                    vertx.eventBus().request("topic.accesspoint.connection.throttling.check", sgtin, asyncResult -> {
                        if (asyncResult.succeeded()) {
                            // The frame handler is installed before the promise accepts the
                            // handshake.
                            successfullyEstablishedWebsocket(ws, sgtin, protocolVersion);
                            promise.complete(HttpResponseStatus.SWITCHING_PROTOCOLS.code());
                        } else {
                            logger.warn("AP {}: HandlerId {}: websocket connection was rejected because of throttling", sgtin, ws.binaryHandlerID());
                            promise.complete(HttpResponseStatus.TOO_MANY_REQUESTS.code());
                        }
                    });
                } else {
                    successfullyEstablishedWebsocket(ws, sgtin, protocolVersion);
                    promise.complete(HttpResponseStatus.SWITCHING_PROTOCOLS.code());
                }
                // Returns so that a request with both headers never falls through to the 400
                // rejection.
                return;
            }
            logger.warn("SYSTEM: websocket connection was rejected because of missing header information");
            promise.complete(HttpResponseStatus.BAD_REQUEST.code());
        });
        // Vert.x accepts the upgrade when the future completes with 101 and rejects it with any
        // other completed status code.
        ws.setHandshake(future);

    };
    /**
     * Handles ordinary HTTP requests that are not websocket upgrades on the same port.
     */
    Handler<HttpServerRequest> requestHandler = req -> {

        // Log IP if needed
        if (ServiceProperties.getBool("Log.External.IP.Adresses", true)) {
            ipLogger.warn("SYSTEM: unsolicited HTTP Request on AccessPoint WebSocket Endpoint from IP {}", req.remoteAddress().host());
        }

        if (ServiceProperties.getBool("Throttling.IP.Based.Enabled", false)) {
            IPBasedTokenConsumeEvent event = new IPBasedTokenConsumeEvent("ip.accesspoint.websocket", req.remoteAddress().host());
            // The response then ends with no body, and the connection is closed.
            vertx.eventBus().publish(IPBasedTokenConsumeEvent.OUTPUT, JsonObject.mapFrom(event));
        }

        // Simply return an empty response
        req.response().end();
        // then close
        req.response().close();
    };

    /**
     * Creates the {@link HttpServer} with the websocket and request handlers and starts listening once the connector open event arrives.
     */
    Handler<Message<JsonObject>> openConnectorPostDeployment = new Handler<Message<JsonObject>>() {
        @Override
        public void handle(Message<JsonObject> message) {
            try {
                HttpServerOptions httpServerOptions = new HttpServerOptions();
                // Increase the accept backlog to avoid dropped connects
                httpServerOptions.setAcceptBacklog(10000);
                // Set idle timeout for server side from default 0 (no timeout) to 30min / 1800s
                httpServerOptions.setIdleTimeout(1800);
                // specify the websocket subprotocol
                httpServerOptions.setWebSocketSubProtocols(Collections.singletonList("HAP-Protocol"));
                // Both handlers are attached before listen is called, so no connection reaches the
                // server without them.
                server = vertx.createHttpServer(httpServerOptions);
                server.webSocketHandler(websocketHandler);
                server.requestHandler(requestHandler);
                // The port property defaults to 9292. A bind failure is only logged in the
                // callback and does not reach the message sender.
                server.listen(ServiceProperties.getInt("AccessPoint.WebSocket.Port", 9292), listenResult -> {
                    if (listenResult.succeeded()) {
                        logger.info("SYSTEM: Started Accesspoint Websocket Server on port {}", ServiceProperties.getInt("AccessPoint.WebSocket.Port", 9292));
                    } else {
                        logger.error("SYSTEM: Failed to start Accesspoint Websocket Server", listenResult.cause());
                    }
                });
            } catch (Exception e) {
                logger.error("SYSTEM: Failed to start Accesspoint Websocket Server");
                // Synchronous setup errors are logged and then rethrown to the event-bus consumer
                // that called this handler.
                throw e;
            }

        }
    };

    private void successfullyEstablishedWebsocket(ServerWebSocket ws, String sgtin, String protocolVersion) {
        logger.info("AP {}: HandlerId {}: established websocket connection, will create handler", sgtin, ws.binaryHandlerID());
        // Frames arriving on this socket are passed to a new handler bound to the socket, the
        // uppercased SGTIN, the protocol version and the Vert.x instance.
        ws.handler(new AccessPointWebsocketHandler(ws, sgtin, protocolVersion, vertx));
    }
}
