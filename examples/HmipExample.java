/*
 * Runs the library end to end on one Vert.x instance. It puts one access point and one device into
 * the shared local maps, makes six legacy service calls for the device's SGTIN, runs one key
 * server operation and sends one binary websocket frame, printing each result. Each asynchronous
 * step becomes a blocking CompletableFuture wait, mostly limited to 10 seconds, so the steps run
 * strictly in order and a missing answer ends main with an exception.
 */
import de.eq3.cbcs.legacy.bidcos.rpc.ExtendedLegacyServiceHandler;
import de.eq3.cbcs.lib.accesspointwebsocketconnection.AccessPointWebsocketServer;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerOperation;
import de.eq3.cbcs.server.core.vertx.keyserver.KeyServerReplyAndInclusionDataContainer;
import de.eq3.cbcs.stub.backend.BackendStandIn;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.http.WebSocketConnectOptions;
import io.vertx.core.json.JsonObject;

import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The library's example: legacy service calls, one key server exchange, one websocket frame. */
public class HmipExample {

    /**
     * The one SGTIN used by the device map entry, the legacy calls, the key server request and the
     * websocket header.
     */
    static final String SGTIN = "3014F711A0001F5A49A1B2C3";

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        // Loaded before anything else, since the legacy handler and the port lookup below read
        // ServiceProperties.
        ServiceProperties.init("examples/HmipExample.conf");
        Vertx vertx = Vertx.vertx();
        ShareableAccessPoint accessPoint = new ShareableAccessPoint("AP-1", true);
        // AccessPointUtil and DeviceUtil scan these same maps, so both entries must be in place
        // before the legacy calls.
        vertx.sharedData().getLocalMap("accesspoints").put(accessPoint.getID(), accessPoint);
        vertx.sharedData().getLocalMap("devices").put("D-1", new ShareableHMIPDevice("D-1", SGTIN, accessPoint));
        // Built only for what its constructor does on this Vert.x instance; the object itself is
        // not kept.
        new BackendStandIn(vertx);

        ExtendedLegacyServiceHandler legacy = new ExtendedLegacyServiceHandler(vertx);
        System.out.println("setTestStep(5, A1B2): " + legacy.setTestStep(SGTIN, 5, "A1B2"));
        System.out.println("setTestState(7): " + legacy.setTestState(SGTIN, 7));
        System.out.println("getTestState: " + legacy.getTestState(SGTIN));
        System.out.println("updateFirmware: " + legacy.updateFirmware(SGTIN));
        System.out.println("updateFirmware again: " + legacy.updateFirmware(SGTIN));
        System.out.println("getMasterKeyData(1, 2): " + legacy.getMasterKeyData(SGTIN, 1, 2));

        // Completed by the operation's callback with its container; the get below throws
        // TimeoutException after 10 seconds without it.
        CompletableFuture<Object> reply = new CompletableFuture<>();
        byte[] sgtin = ByteArrayUtils.getBytes(SGTIN);
        new KeyServerOperation(vertx, (o, container) -> reply.complete(container)).execute(1, "AP-1",
                ByteArrayUtils.getBytes("0102"), sgtin, ByteArrayUtils.getBytes("0304"), ByteArrayUtils.getBytes("05"),
                ByteArrayUtils.getBytes("06"), ByteArrayUtils.getBytes("07"), 100, new InclusionKeyServerRequestDTO("AP-1", sgtin));
        System.out.println("key server reply: "
                + ((KeyServerReplyAndInclusionDataContainer) reply.get(10, TimeUnit.SECONDS)).getKeyServerReply());

        CompletableFuture<JsonObject> frame = new CompletableFuture<>();
        // Registered before the server is deployed and the socket connects, so the frame cannot
        // arrive with no one listening.
        vertx.eventBus().<JsonObject>consumer("access.point.message", m -> frame.complete(m.body()));
        vertx.deployVerticle(new AccessPointWebsocketServer()).toCompletionStage().toCompletableFuture().get();
        vertx.eventBus().send(AccessPointWebsocketServer.QUEUE_START_HAP_CONNECTOR, new JsonObject());
        // 9292 is used when the config has no AccessPoint.WebSocket.Port.
        int port = ServiceProperties.getInt("AccessPoint.WebSocket.Port", 9292);
        // Waits for the server to listen with up to 50 plain TCP connects 100 ms apart, about 5
        // seconds; if none succeeds the loop just ends and the websocket connect is tried anyway.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // The SGTIN header is sent in lower case.
        vertx.createHttpClient().webSocket(new WebSocketConnectOptions().setHost("127.0.0.1").setPort(port).setURI("/")
                .addHeader("SGTIN", SGTIN.toLowerCase()).addHeader("HAP-Protocol-Version", "2"))
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS)
                .writeBinaryMessage(Buffer.buffer(ByteArrayUtils.getBytes("01AB")));
        System.out.println("frame arrived: " + frame.get(10, TimeUnit.SECONDS));
        vertx.close().toCompletionStage().toCompletableFuture().get();
    }
}
