package de.eq3.cbcs.lib.accesspointwebsocketconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AccessPointWebsocketServerTest {

    private static WebSocketConnectOptions options(int port) {
        return new WebSocketConnectOptions().setHost("127.0.0.1").setPort(port).setURI("/");
    }

    @Test
    void framesArePublishedAndHeadersRequired() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path conf = Files.createTempFile("websocket", ".conf");
        Files.writeString(conf, "AccessPoint.WebSocket.Port=" + port + "\n");
        ServiceProperties.init(conf.toString());
        Vertx vertx = Vertx.vertx();
        try {
            vertx.deployVerticle(new AccessPointWebsocketServer()).toCompletionStage().toCompletableFuture()
                    .get(10, TimeUnit.SECONDS);
            assertTrue(Condition.isFulfilled(AccessPointWebsocketServer.class.getName()));
            vertx.eventBus().send(AccessPointWebsocketServer.QUEUE_START_HAP_CONNECTOR, new JsonObject());
            for (int i = 0; i < 50; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            CompletableFuture<JsonObject> published = new CompletableFuture<>();
            vertx.eventBus().<JsonObject>consumer("access.point.message", m -> published.complete(m.body()));
            HttpClient client = vertx.createHttpClient();
            client.webSocket(options(port).addHeader("SGTIN", "3014f711a0").addHeader("HAP-Protocol-Version", "2"))
                    .toCompletionStage().toCompletableFuture()
                    .get(10, TimeUnit.SECONDS).writeBinaryMessage(Buffer.buffer(new byte[] {1, (byte) 0xAB}));
            assertEquals(new JsonObject().put("sgtin", "3014F711A0").put("protocol.version", "2").put("data", "01AB"),
                    published.get(10, TimeUnit.SECONDS));

            Throwable refused = client.webSocket(options(port)).toCompletionStage().toCompletableFuture()
                    .handle((ws, e) -> e).get(10, TimeUnit.SECONDS);
            assertEquals(400, ((UpgradeRejectedException) refused).getStatus());
        } finally {
            vertx.close();
        }
    }
}
