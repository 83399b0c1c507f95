package de.eq3.cbcs.legacy.bidcos.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eq3.cbcs.legacy.bidcos.rpc.internal.ShareableResponseQueue;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.server.core.devicemanagement.ShareableAccessPoint;
import de.eq3.cbcs.server.core.devicemanagement.ShareableHMIPDevice;
import de.eq3.cbcs.stub.backend.BackendStandIn;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtendedLegacyServiceHandlerTest {

    /**
     * The SGTIN under which register stores device D-1. Calls with any other SGTIN refer to an
     * unregistered device.
     */
    private static final String SGTIN = "3014F711A0001F5A49A1B2C3";

    private static Vertx vertx;
    private static ExtendedLegacyServiceHandler handler;

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        // ServiceProperties is initialised from this file before the handler is created.
        Path conf = Files.writeString(dir.resolve("test.conf"), "Legacy.Response.Timeout=1\n");
        ServiceProperties.init(conf.toString());
        vertx = Vertx.vertx();
        new BackendStandIn(vertx);
        register(vertx, true);
        handler = new ExtendedLegacyServiceHandler(vertx);
    }

    @AfterAll
    static void tearDown() {
        vertx.close();
    }

    /**
     * Puts the access point under its own id into "accesspoints" and device D-1, bound to SGTIN
     * and that access point, into "devices".
     */
    private static void register(Vertx vertx, boolean master) {
        ShareableAccessPoint accessPoint = new ShareableAccessPoint("AP-1", master);
        vertx.sharedData().getLocalMap("accesspoints").put(accessPoint.getID(), accessPoint);
        vertx.sharedData().getLocalMap("devices").put("D-1", new ShareableHMIPDevice("D-1", SGTIN, accessPoint));
    }

    @Test
    void testStepAndTestState() {
        // Expects the step as two hex digits followed by the data: 5 and "A1B2" give "05A1B2".
        assertEquals("05A1B2", handler.setTestStep(SGTIN, 5, "A1B2"));
        // another call with test step 5 keeps its queue under the service key
        ShareableResponseQueue waiting = new ShareableResponseQueue();
        // Places a queue under 32768 + 5 = 32773 before the second call. The assertSame below then
        // checks that the call left that entry in place.
        handler.serviceQueueMap.put(32768 + 5, waiting);
        assertEquals("05A1B2", handler.setTestStep(SGTIN, 5, "A1B2"));
        assertSame(waiting, handler.serviceQueueMap.remove(32768 + 5));
        // setTestState is expected to return the state it set, and getTestState to read the same 7
        // back.
        assertEquals(7, handler.setTestState(SGTIN, 7));
        assertEquals(7, handler.getTestState(SGTIN));
    }

    @Test
    void updateFirmwareIsTrueOnAckAndFalseOnNak() {
        assertTrue(handler.updateFirmware(SGTIN));
        assertFalse(handler.updateFirmware(SGTIN));
    }

    @Test
    void masterKeyDataIsDerivedFromTheLayout() {
        byte[] layout = ByteArrayUtils.getBytes("3014F711A0001F5A49A1B2C349A1B2C30102");
        assertEquals(ByteArrayUtils.getHexString(BackendStandIn.deriveKey(0, layout)), handler.getMasterKeyData(SGTIN, 1, 2));
    }

    @Test
    void failuresThrowRemoteExceptions() {
        // An SGTIN that is not registered turns into an RpcRemoteException.
        assertThrows(RpcRemoteException.class, () -> handler.setTestState("3014F711A0001F5A49FFFFFF", 1));
        Vertx bare = Vertx.vertx();
        register(bare, false);
        ExtendedLegacyServiceHandler bareHandler = new ExtendedLegacyServiceHandler(bare);
        assertThrows(RpcRemoteException.class, () -> bareHandler.setServiceInstallMode(SGTIN, "00112233445566778899AABBCCDDEEFF"));
        RpcRemoteException e = assertThrows(RpcRemoteException.class, () -> bareHandler.getTestState(SGTIN));
        assertEquals("No answer in time", e.getFaultString());
        bare.close();
    }
}
