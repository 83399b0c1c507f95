/*
 * Tests AccessPointWebsocketServer on a free local port set through ServiceProperties. Deploying
 * the server marks its Condition as fulfilled, while listening only starts after a message on
 * QUEUE_START_HAP_CONNECTOR. A connection with SGTIN and protocol headers has its binary frame
 * published on "access.point.message" as JSON, and a connection without headers is refused with
 * 400. A second server on the same port must log its start failure and no start message.
 */
package de.eq3.cbcs.lib.accesspointwebsocketconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.vertx.manager.contract.Condition;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.UpgradeRejectedException;
import io.vertx.core.http.WebSocketConnectOptions;
import io.vertx.core.json.JsonObject;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class AccessPointWebsocketServerTest {

    private static WebSocketConnectOptions options(int port) {
        return new WebSocketConnectOptions().setHost("127.0.0.1").setPort(port).setURI("/");
    }

    @Test
    void framesArePublishedAndHeadersRequired() throws Exception {
        int port;
        // Binding port 0 makes the operating system pick a free port. The socket is closed right
        // away so the server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path conf = Files.createTempFile("websocket", ".conf");
        Files.writeString(conf, "AccessPoint.WebSocket.Port=" + port + "\n");
        ServiceProperties.init(conf.toString());
        Vertx vertx = Vertx.vertx();
        try {
            // Waits up to 10 s for the deployment to finish.
            vertx.deployVerticle(new AccessPointWebsocketServer()).toCompletionStage().toCompletableFuture()
                    .get(10, TimeUnit.SECONDS);
            assertTrue(Condition.isFulfilled(AccessPointWebsocketServer.class.getName()));
            // The server starts listening only on this message. send returns at once, so the loop
            // below waits until the port accepts connections.
            vertx.eventBus().send(AccessPointWebsocketServer.QUEUE_START_HAP_CONNECTOR, new JsonObject());
            // Retries a plain TCP connect up to 50 times at 100 ms intervals, about 5 s in total,
            // and stops at the first success.
            for (int i = 0; i < 50; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            CompletableFuture<JsonObject> published = new CompletableFuture<>();
            // The consumer is registered before the client connects, so the published message
            // cannot be missed.
            vertx.eventBus().<JsonObject>consumer("access.point.message", m -> published.complete(m.body()));
            HttpClient client = vertx.createHttpClient();
            client.webSocket(options(port).addHeader("SGTIN", "3014f711a0").addHeader("HAP-Protocol-Version", "2"))
                    .toCompletionStage().toCompletableFuture()
                    .get(10, TimeUnit.SECONDS).writeBinaryMessage(Buffer.buffer(new byte[] {1, (byte) 0xAB}));
            // Expects the SGTIN upper-cased, the protocol header value passed through, and the
            // bytes as hex: 0x01 and 0xAB give "01AB".
            assertEquals(new JsonObject().put("sgtin", "3014F711A0").put("protocol.version", "2").put("data", "01AB"),
                    published.get(10, TimeUnit.SECONDS));

            // Connects without the required headers. handle turns the failed upgrade into a value
            // so it can be inspected.
            Throwable refused = client.webSocket(options(port)).toCompletionStage().toCompletableFuture()
                    .handle((ws, e) -> e).get(10, TimeUnit.SECONDS);
            assertEquals(400, ((UpgradeRejectedException) refused).getStatus());

            // a second server on the port taken by the first logs its failure
            List<String> logged = new CopyOnWriteArrayList<>();
            // Captures the formatted text of every log event. A CopyOnWriteArrayList is used
            // because events arrive on Vert.x threads while the test thread reads the list.
            AbstractAppender appender = new AbstractAppender("captured", null, null, true, Property.EMPTY_ARRAY) {
                @Override
                public void append(LogEvent event) {
                    logged.add(event.getMessage().getFormattedMessage());
                }
            };
            appender.start();
            LoggerContext context = (LoggerContext) LogManager.getContext(false);
            // Attaching to the root logger captures messages from every logger. updateLoggers
            // makes the change take effect.
            context.getConfiguration().getRootLogger().addAppender(appender, null, null);
            context.updateLoggers();
            // A separate Vert.x instance gets its own server, which tries to bind the port the
            // first server already holds.
            Vertx other = Vertx.vertx();
            try {
                other.deployVerticle(new AccessPointWebsocketServer()).toCompletionStage().toCompletableFuture()
                        .get(10, TimeUnit.SECONDS);
                other.eventBus().send(AccessPointWebsocketServer.QUEUE_START_HAP_CONNECTOR, new JsonObject());
                // Waits up to 50 × 100 ms for the failure message before asserting on it.
                for (int i = 0; i < 50 && !logged.contains("SYSTEM: Failed to start Accesspoint Websocket Server"); i++) {
                    Thread.sleep(100);
                }
                assertTrue(logged.contains("SYSTEM: Failed to start Accesspoint Websocket Server"), logged.toString());
                // The first server's start message was logged before the appender was attached, so
                // any "SYSTEM: Started" text here would come from the second server.
                assertFalse(logged.stream().anyMatch(m -> m.startsWith("SYSTEM: Started")), logged.toString());
            } finally {
                // Detaches the appender so that later tests do not keep feeding the list.
                context.getConfiguration().getRootLogger().removeAppender("captured");
                context.updateLoggers();
                other.close();
            }
        } finally {
            vertx.close();
        }
    }
}
