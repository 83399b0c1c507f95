package de.eq3.cbcs.server.core.vertx.keyserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class KeyServerOperationTest {

    private static final byte[] SGTIN = {0x30, 0x14, 0x0A};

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
        ServiceProperties.init(conf.toString());
        CompletableFuture<Object> result = new CompletableFuture<>();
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
            assertEquals(32, reply.getString("deviceKey").length());

            KeyServerReplyAndInclusionDataContainer failed = exchange(vertx, freePort(), dto);
            assertSame(dto, failed.getRequestDTO());
            assertNotNull(failed.getKeyServerReply().getString("error"));
        } finally {
            stub.destroy();
            vertx.close();
        }
    }
}
