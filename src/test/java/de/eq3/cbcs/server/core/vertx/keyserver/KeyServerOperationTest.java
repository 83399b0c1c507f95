package de.eq3.cbcs.server.core.vertx.keyserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class KeyServerOperationTest {

    private static final byte[] SGTIN = {0x30, 0x14, 0x0A};

    /**
     * Binding port 0 lets the OS choose a free port; the socket is closed again so the caller can
     * bind that port.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static KeyServerReplyAndInclusionDataContainer exchange(Vertx vertx, int port,
            InclusionKeyServerRequestDTO dto) throws Exception {
        Path conf = Files.createTempFile("keyserver", ".conf");
        Files.writeString(conf, "KeyServer.Gateway.URL=127.0.0.1\nKeyServer.Gateway.Port=" + port
                + "\nKeyServer.Gateway.SSL.Enabled=false\n");
        // ServiceProperties is re-initialised on every exchange, which lets the failing case below
        // point the gateway at a port with no listener.
        ServiceProperties.init(conf.toString());
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The observer completes the future with its second argument. A CompletableFuture keeps
        // only its first completion.
        new KeyServerOperation(vertx, (o, arg) -> result.complete(arg)).execute(1, "AP1", new byte[] {1, 2},
                SGTIN, new byte[] {3, 4}, new byte[] {5}, new byte[] {6}, new byte[] {7}, 100, dto);
        return (KeyServerReplyAndInclusionDataContainer) result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void replyOrErrorReachesObserver() throws Exception {
        Vertx vertx = Vertx.vertx();
        int port = freePort();
        Process stub = new ProcessBuilder("python3", "stubs/keyserver.py", String.valueOf(port)).start();
        try {
            for (int i = 0; i < 50; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            InclusionKeyServerRequestDTO dto = new InclusionKeyServerRequestDTO("AP1", SGTIN);
            KeyServerReplyAndInclusionDataContainer ok = exchange(vertx, port, dto);
            JsonObject reply = ok.getKeyServerReply();
            assertSame(dto, ok.getRequestDTO());
            assertEquals("AP1", reply.getString("accessPointID"));
            assertEquals("30140A", reply.getString("joiningDeviceID"));
            // The reply carries a device key of exactly 32 characters.
            assertEquals(32, reply.getString("deviceKey").length());

            // a second execute before the first reply: each reply keeps its own request
            BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
            KeyServerOperation operation = new KeyServerOperation(vertx, (o, arg) -> replies.add(arg));
            // Both requests are sent before any reply is read, so the check below shows that each
            // container pairs its reply with its own request.
            for (byte device = 1; device <= 2; device++) {
                operation.execute(1, "AP1", new byte[] {1}, new byte[] {device}, new byte[] {2}, new byte[] {3},
                        new byte[] {4}, new byte[] {5}, 100, new InclusionKeyServerRequestDTO("AP1", new byte[] {device}));
            }
            // Replies may arrive in either order. Each is compared only with the SGTIN of the
            // request it carries, as upper-case hex.
            for (int i = 0; i < 2; i++) {
                KeyServerReplyAndInclusionDataContainer container =
                        (KeyServerReplyAndInclusionDataContainer) replies.poll(10, TimeUnit.SECONDS);
                assertEquals(container.getKeyServerReply().getString("joiningDeviceID"),
                        ByteArrayUtils.getHexString(container.getRequestDTO().getJoiningDeviceSgtin()));
            }

            // A fresh free port with nothing bound makes the connection fail. The observer still
            // gets a container with the same request DTO and an "error" entry in the reply.
            KeyServerReplyAndInclusionDataContainer failed = exchange(vertx, freePort(), dto);
            assertSame(dto, failed.getRequestDTO());
            assertNotNull(failed.getKeyServerReply().getString("error"));
        } finally {
            stub.destroy();
            vertx.close();
        }
    }
}
