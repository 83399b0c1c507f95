/*
 * Serves the RPC calls a ReGa client makes and pushes value events back to every registered
 * client. Two maps share the same interface-id keys: urls, which is mirrored into the handler file
 * on each change, and clients, which holds one RPC proxy per id. Each registration, whether from
 * init or initFromHandlerFile at startup, stores the URL, creates a proxy and then runs a device
 * sync. The sync sends a command on the Vert.x event bus to BackendWorker.ADDRESS and blocks the
 * calling thread for up to 20 s waiting for the first status reply. Values are read from and
 * written to the VirtualDeviceHolder.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcClient;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.ccu.server.internal.HMServerConfiguration;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.util.Eq3Logger;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The interface of the virtual devices towards ReGa, which calls its {@link RpcMethod}s on /groups.
 * The registered ReGa clients are kept in the handler file (interface id = callback URL).
 */
public class VirtualDeviceHandlerRega {

    private static final Eq3Logger log = new Eq3Logger(VirtualDeviceHandlerRega.class);
    /**
     * Upper bound on how long sync blocks the caller. After this time the poll returns null, and
     * the log line shows null as the status.
     */
    private static final long SYNC_TIMEOUT_SECONDS = 20;

    private final Path handlerFile;
    private final VirtualDeviceHolder holder;
    private final Vertx vertx;
    private final boolean hmOnly;
    /**
     * Maps each interface id to its callback URL. This is exactly what writeHandlerFile stores and
     * what initFromHandlerFile loads back.
     */
    private final Properties urls = new Properties();
    /**
     * Holds one RPC proxy per interface id, with the same keys as urls. sendEvent iterates over
     * it, so only ids present here receive events.
     */
    private final Map<String, IRegaClient> clients = new ConcurrentHashMap<>();

    public VirtualDeviceHandlerRega(HMServerConfiguration config, VirtualDeviceHolder holder, Vertx vertx,
            boolean hmOnly) {
        this.handlerFile = Path.of(config.getVirtualDeviceHandlerFilePath());
        this.holder = holder;
        this.vertx = vertx;
        this.hmOnly = hmOnly;
    }

    /** Registers the ReGa client at the URL and syncs the devices to it; an empty id unregisters the URL. */
    @RpcMethod("init")
    public void init(String url, String interfaceId) throws IOException {
        log.info("init {} {}", url, interfaceId);
        // An unregister removes every id mapped to this URL, not just one. For example, with urls
        // {a=u1, b=u1, c=u2}, init(u1, "") leaves urls {c=u2}, and retainAll then drops the
        // clients for a and b.
        if (interfaceId == null || interfaceId.isEmpty()) {
            urls.values().removeIf(url::equals);
            // retainAll on the key-set view removes the map entries themselves. Any client whose
            // id is no longer in urls therefore stops getting events.
            clients.keySet().retainAll(urls.keySet());
            writeHandlerFile();
            return;
        }
        // Re-registering an existing id overwrites its URL here. register then replaces the old
        // proxy in clients.
        urls.setProperty(interfaceId, url);
        // The file is written before the sync starts. The registration is therefore stored
        // whatever the sync outcome is.
        writeHandlerFile();
        sync(interfaceId, register(interfaceId, url));
    }

    /**
     * Meant for startup. Without a file nothing happens. Otherwise each stored id is registered
     * and synced in turn, so startup can block for up to 20 s per id.
     */
    public void initFromHandlerFile() throws IOException {
        if (!Files.exists(handlerFile)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(handlerFile)) {
            // Properties.load adds to whatever entries urls already holds; it does not clear it
            // first.
            urls.load(reader);
        }
        for (String interfaceId : urls.stringPropertyNames()) {
            sync(interfaceId, register(interfaceId, urls.getProperty(interfaceId)));
        }
    }

    @RpcMethod("listDevices")
    public DeviceDescription[] listDevices(String interfaceId) {
        // Builds a flat list in which each device is followed directly by its channels. For
        // example, one device with two channels gives three entries: device, channel 1, channel 2.
        List<DeviceDescription> descriptions = new ArrayList<>();
        for (VirtualDevice device : holder.getDevices()) {
            descriptions.add(device.getDeviceDescription());
            for (VirtualChannel channel : device.getChannels()) {
                descriptions.add(channel.getDeviceDescription());
            }
        }
        return descriptions.toArray(new DeviceDescription[0]);
    }

    @RpcMethod("getValue")
    public Object getValue(String address, String valueKey) {
        VirtualChannel channel = holder.getChannel(address);
        // An address that the holder does not know is rejected instead of being read.
        if (channel == null) {
            throw new IllegalArgumentException("Unknown address " + address);
        }
        return channel.getValue(valueKey);
    }

    @RpcMethod("setValue")
    public void setValue(String address, String valueKey, Object value) {
        // Passes the call straight to the holder, with no address check here, unlike getValue.
        holder.setValue(address, valueKey, value);
    }

    public void sendEvent(String address, String valueKey, Object value) {
        // Each client is called with its own interface id. An RpcException from one client is only
        // logged, and the loop carries on to the others. Other exception types are not caught
        // here.
        clients.forEach((interfaceId, client) -> {
            try {
                client.event(interfaceId, address, valueKey, value);
            } catch (RpcException e) {
                log.info("Event to {} failed: {}", interfaceId, e.getMessage());
            }
        });
    }

    private IRegaClient register(String interfaceId, String url) {
        // Creates an IRegaClient proxy whose calls go to the given URL.
        IRegaClient client = RpcClient.create(IRegaClient.class, url);
        // put replaces any earlier proxy stored under the same id.
        clients.put(interfaceId, client);
        return client;
    }

    private void writeHandlerFile() throws IOException {
        // toAbsolutePath ensures that a bare file name still has a parent directory to create.
        Files.createDirectories(handlerFile.toAbsolutePath().getParent());
        // newBufferedWriter truncates the file, so the whole urls table is rewritten on every
        // call.
        try (Writer writer = Files.newBufferedWriter(handlerFile)) {
            urls.store(writer, null);
        }
    }

    /** Hands the device sync to the BackendWorker and logs its outcome. */
    private void sync(String interfaceId, IRegaClient client) {
        // The worker reports status through this queue. Only the first entry is read below.
        LinkedBlockingQueue<JsonObject> statusQueue = new LinkedBlockingQueue<>();
        // The command carries the current device list from the holder, the proxy to sync to, and
        // the queue for the reply.
        BackendUpdateDevicesCommand command = new BackendUpdateDevicesCommand(client, interfaceId, statusQueue,
                holder.getDevices());
        // When hmOnly is set, the command is told to leave HmIP devices out of the sync.
        command.setIgnoreHmIPDevices(hmOnly);
        // The named codec is needed because the command object is not a type the event bus can
        // carry by default.
        vertx.eventBus().send(BackendWorker.ADDRESS, command, new DeliveryOptions().setCodecName(BackendWorker.CODEC));
        try {
            // Blocks until the first status arrives or 20 s pass. poll returns null on timeout and
            // logs it as such.
            log.info("Device sync of {}: {}", interfaceId, statusQueue.poll(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The sync outcome is not
            // logged in this case.
            Thread.currentThread().interrupt();
        }
    }
}
