/*
 * Reads a JSON array of lights, each with an address and a URL, adds one virtual device of type
 * ESH-LIGHT with a SWITCH channel per light to the holder, and then registers itself as the
 * holder's value listener. When a value is set on a light's channel, it PUTs that value as JSON to
 * the light's URL without waiting and, only on a 2xx answer, reports the value to ReGa through the
 * handler. The single shared instance keeps the handler and the address map that initialize fills
 * and valueSet reads.
 */
package de.eq3.ccu.eshbridge;

import de.eq3.ccu.virtualdevice.service.IVirtualDeviceEventListener;
import de.eq3.ccu.virtualdevice.service.VirtualDeviceHolder;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.ccu.virtualdevice.service.internal.rega.VirtualDeviceHandlerRega;
import de.eq3.lib.util.Eq3Logger;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.osgi.service.component.ComponentContext;

/**
 * Bridges the lights of {@code <smarthome.userdata>/lights.json} (address and URL each) to virtual
 * devices: a value set on a light's channel is sent to its URL and, once taken, reported to ReGa.
 */
public final class HmESHBridge implements IVirtualDeviceEventListener {

    private static final Eq3Logger log = new Eq3Logger(HmESHBridge.class);

    private static final HmESHBridge instance = new HmESHBridge();

    private final HttpClient client = HttpClient.newHttpClient();

    /** Channel address to the URL of its light. */
    private final Map<String, URI> lights = new HashMap<>();

    private VirtualDeviceHandlerRega handler;

    private HmESHBridge() {
    }

    public static HmESHBridge getInstance() {
        return instance;
    }

    /**
     * Each entry of the array must be a JSON object. An unreadable file is rethrown unchecked
     * before any device is added or the listener registered.
     */
    public void initialize(ComponentContext context, VirtualDeviceHolder holder, VirtualDeviceHandlerRega handler) {
        this.handler = handler;
        JsonArray config;
        try {
            config = new JsonArray(Files.readString(Path.of(System.getProperty("smarthome.userdata"), "lights.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object entry : config) {
            JsonObject light = (JsonObject) entry;
            VirtualDevice device = new VirtualDevice(light.getString("address"), "ESH-LIGHT", "SWITCH");
            for (VirtualChannel channel : device.getChannels()) {
                // Keys are channel addresses, because the holder reports sets by channel address:
                // light "A" is stored under "A:1".
                lights.put(channel.getDeviceDescription().getAddress(), URI.create(light.getString("url")));
            }
            holder.addDevice(device);
            log.info("Light {} at {}", light.getString("address"), light.getString("url"));
        }
        // Registered after every light is mapped, so valueSet only sees a complete map.
        holder.addEventListener(this);
    }

    @Override
    public void valueSet(String address, String valueKey, Object value) {
        URI url = lights.get(address);
        // Every holder listener hears all sets, so sets on channels that are not lights end here.
        if (url == null) {
            return;
        }
        // The body is a one-field JSON object: key STATE and value true give {"STATE":true}.
        HttpRequest request = HttpRequest.newBuilder(url).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(new JsonObject().put(valueKey, value).encode())).build();
        // The callback runs later, when the light answers, so the ReGa event follows the light's
        // acceptance and not the set itself.
        client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            // Integer division keeps only the status class: 204 / 100 = 2 counts as taken, 404 /
            // 100 = 4 does not. The status is read only when no error occurred.
            if (error == null && response.statusCode() / 100 == 2) {
                handler.sendEvent(address, valueKey, value);
            } else {
                // Logs the exception if the request failed, otherwise the non-2xx status code.
                log.info("Light {} did not take {} = {}: {}", address, valueKey, value,
                        error != null ? error : response.statusCode());
            }
        });
    }
}
