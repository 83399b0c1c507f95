package de.eq3.ccu.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcClient;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.rrd4j.core.RrdDb;

/**
 * Starts the stand-ins and HMServer as main does, then runs one short test a job.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class HMServerTest {

    /** The calls the test makes on HMServer and on the stand-ins. */
    interface Rpc {
        @RpcMethod("listDevices")
        DeviceDescription[] listDevices(String interfaceId);

        @RpcMethod("getValue")
        Object getValue(String address, String valueKey);

        @RpcMethod("setValue")
        void setValue(String address, String valueKey, Object value);
    }

    private static final String LIGHTS = "[{\"address\": \"ESH0000001\", \"url\": \"http://127.0.0.1:PORT/lights/ESH0000001\"}]";
    private static final String REGA_ID = "HMServer-Groups";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final List<Process> processes = new ArrayList<>();

    /**
     * Static, so JUnit injects one directory for the whole class. It holds the config, the logs,
     * handler.conf and the rrd files.
     */
    @TempDir
    static Path dir;
    static int serverPort;
    static int lightsPort;
    static Rpc groups;
    static Rpc bidcos;
    static Rpc rega;

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static Path start(String name, String... args) throws Exception {
        Path log = dir.resolve(name + ".log");
        List<String> command = new ArrayList<>(List.of("python3", "stubs/" + name + ".py"));
        command.addAll(Arrays.asList(args));
        processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start());
        waitFor(() -> Files.readString(log).contains("listening on"));
        return log;
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), then asserts the condition once
     * more, so a timeout fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !holds(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(holds(condition));
    }

    /**
     * Any exception from the condition, such as a missing log file or a refused connection, counts
     * as not yet true.
     */
    static boolean holds(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    static String log(String name) throws Exception {
        return Files.readString(dir.resolve(name + ".log"));
    }

    /**
     * Posts a hand-written body to the server's own port, for XML-RPC calls the Rpc proxy does not
     * offer.
     */
    static HttpResponse<String> post(String path, String body) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + serverPort + path))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Builds the four XML-RPC values of an event: interface id, address, the STATE key and a
     * boolean. The value is written as given, so 1 and 0 mean true and false.
     */
    static String event(String address, Object value) {
        return "<value><string>BidCos-RF</string></value><value><string>" + address
                + "</string></value><value><string>STATE</string></value><value><boolean>" + value
                + "</boolean></value>";
    }

    @BeforeAll
    static void startServer() throws Exception {
        serverPort = freePort();
        int bidcosPort = freePort();
        int regaPort = freePort();
        lightsPort = freePort();
        Files.writeString(dir.resolve("InterfacesList.xml"), "<interfaces><ipc><name>BidCos-RF</name><url>http://127.0.0.1:"
                + bidcosPort + "</url></ipc></interfaces>");
        Files.createDirectories(dir.resolve("esh"));
        Files.writeString(dir.resolve("esh/lights.json"), LIGHTS.replace("PORT", String.valueOf(lightsPort)));
        // ReGa starts out knowing OLD0000001, a device the server does not provide. j3 checks that
        // the sync removed it.
        Files.writeString(dir.resolve("rega.json"), "[{\"ADDRESS\": \"OLD0000001\", \"TYPE\": \"HM-OLD\"}]");
        Path conf = dir.resolve("HMServer.conf");
        Files.writeString(conf, String.join("\n", "hmServerUrl=127.0.0.1:" + serverPort, "hmServerPort=" + serverPort,
                "regaIp=127.0.0.1", "apMigrationVersionLimit=0", "redirectStdOutStdErrToLogger=false",
                "interfacesListPath=" + dir.resolve("InterfacesList.xml"),
                "groupDefinitionFilePath=conf/groupDefinitions.json", "groupStorageFilePath=conf/groups.json",
                "virtualDeviceHandlerFilePath=" + dir.resolve("handler.conf"),
                "startedFilePath=" + dir.resolve("HMServer.started"), "pageTemplatePath=conf",
                "eshLightSmarthomeUserdata=" + dir.resolve("esh"), "measurementDatabasePath=" + dir.resolve("rrd"),
                "measurementDiagramConfigPath=conf/diagrams.json", "measurementDiagramTemplatePath=conf/diagrams.json"));
        start("bidcos_interface", String.valueOf(bidcosPort));
        start("lights", String.valueOf(lightsPort));
        start("rega", String.valueOf(regaPort), "http://127.0.0.1:" + serverPort + "/groups", REGA_ID,
                dir.resolve("rega.json").toString());
        // main must return after start-up for the setup to continue; from then on the server is
        // reached on serverPort.
        HMServer.main(new String[] { conf.toString() });
        groups = RpcClient.create(Rpc.class, "http://127.0.0.1:" + serverPort + "/groups");
        bidcos = RpcClient.create(Rpc.class, "http://127.0.0.1:" + bidcosPort);
        rega = RpcClient.create(Rpc.class, "http://127.0.0.1:" + regaPort);
        waitFor(() -> log("rega").contains("registered at"));
    }

    @AfterAll
    static void stopStandIns() {
        processes.forEach(Process::destroy);
    }

    @Test
    void j1Start() throws Exception {
        assertTrue(Files.exists(dir.resolve("HMServer.started")));
        assertTrue(log("bidcos_interface").contains("init http://127.0.0.1:" + serverPort + "/bidcos BidCos-RF"));
    }

    @Test
    void j2BidCosEventsReachTheGroup() throws Exception {
        // A single event call setting SW0000001:1 to true. The replace splits the joined values
        // into separate params, because event builds them for use inside an array.
        post("/bidcos", "<?xml version=\"1.0\"?><methodCall><methodName>event</methodName><params><param>"
                + event("SW0000001:1", 1).replace("</value><value>", "</value></param><param><value>")
                + "</param></params></methodCall>");
        // The group INT0000001:1, read over /groups, turns true once this one member is on.
        waitFor(() -> Boolean.TRUE.equals(groups.getValue("INT0000001:1", "STATE")));
        String call = "<value><struct><member><name>methodName</name><value>event</value></member><member>"
                + "<name>params</name><value><array><data>%s</data></array></value></member></struct></value>";
        // system.multicall packs two event structs, each holding a methodName and params, that
        // switch both members off in one request.
        post("/bidcos", "<?xml version=\"1.0\"?><methodCall><methodName>system.multicall</methodName><params><param>"
                + "<value><array><data>" + String.format(call, event("SW0000001:1", 0))
                + String.format(call, event("SW0000002:1", 0)) + "</data></array></value></param></params></methodCall>");
        // With both members off, the group reads false again.
        waitFor(() -> Boolean.FALSE.equals(groups.getValue("INT0000001:1", "STATE")));
    }

    @Test
    void j3RegaSync() throws Exception {
        List<String> addresses = Arrays.stream(rega.listDevices(REGA_ID)).map(DeviceDescription::getAddress).toList();
        assertTrue(addresses.containsAll(List.of("INT0000001", "INT0000001:1", "ESH0000001")));
        assertFalse(addresses.contains("OLD0000001"));
        assertTrue(Files.readString(dir.resolve("handler.conf")).contains(REGA_ID));
    }

    @Test
    void j4GroupCommandSetsMembers() {
        groups.setValue("INT0000001:1", "STATE", true);
        assertEquals(true, bidcos.getValue("SW0000001:1", "STATE"));
        assertEquals(true, bidcos.getValue("SW0000002:1", "STATE"));
    }

    @Test
    void j5MemberEventReachesGroupAndRega() throws Exception {
        bidcos.setValue("SW0000002:1", "STATE", false);
        waitFor(() -> Boolean.FALSE.equals(groups.getValue("INT0000001:1", "STATE")));
        waitFor(() -> Boolean.FALSE.equals(rega.getValue("INT0000001:1", "STATE")));
    }

    @Test
    void j6LightReachesLightStandIn() throws Exception {
        groups.setValue("ESH0000001:1", "STATE", true);
        HttpRequest get = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + lightsPort + "/lights/ESH0000001")).build();
        waitFor(() -> HTTP.send(get, HttpResponse.BodyHandlers.ofString()).body().equals("{\"STATE\": true}"));
    }

    @Test
    void j7MeasurementStoresPower() throws Exception {
        bidcos.setValue("MT0000001:1", "POWER", 42.5);
        Path file = dir.resolve("rrd/MT0000001:1.POWER.rrd");
        waitFor(() -> Files.exists(file));
        try (RrdDb db = RrdDb.of(file.toString())) {
            assertEquals(42.5, db.getLastDatasourceValue("value"));
        }
    }

    @Test
    void j8Errors() throws Exception {
        // An unknown path gets HTTP 404, and setValue on an address the server does not know comes
        // back as an RpcRemoteException.
        assertEquals(404, HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + serverPort + "/unknown"))
                .build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        assertThrows(RpcRemoteException.class, () -> groups.setValue("NONE000001:1", "STATE", true));
    }
}
