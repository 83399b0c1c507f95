/*
 * Reads an XML interfaces list and creates an RPC client for each ipc entry whose name starts with
 * BidCos. It keeps a cache of device descriptions by address, together with the interface each
 * address belongs to. initBidCosCache and newDevices fill the cache, deleteDevices trims it, and
 * getValue and setValue use it to route calls to the right client. registerClients gives each
 * interface the callback url, and calls to event are passed on to every registered listener.
 */
package de.eq3.ccu.bidcos.dispatcher;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcClient;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Talks to the BidCos interface processes of the interfaces list and keeps their device
 * descriptions; the interfaces call its {@link RpcMethod}s on /bidcos.
 */
public class BidCosRpcDispatcher {

    private static final Eq3Logger log = new Eq3Logger(BidCosRpcDispatcher.class);

    /**
     * Keyed by interface name in file order; only the constructor puts into it, and later code
     * only reads it.
     */
    private final Map<String, IBidCosInterfaceClient> interfaces = new LinkedHashMap<>();
    /**
     * A ConcurrentHashMap, so RPC callbacks can write and lookups can read without extra locking.
     */
    private final Map<String, DeviceDescription> descriptions = new ConcurrentHashMap<>();
    /**
     * Maps each address to its interface name and is updated together with descriptions;
     * interfaceOf relies on it to route calls.
     */
    private final Map<String, String> interfaceOfAddress = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so event can iterate while listeners are added without a
     * ConcurrentModificationException.
     */
    private final List<IBidCosEventListener> listeners = new CopyOnWriteArrayList<>();

    public BidCosRpcDispatcher(String interfacesListPath, String encoding) {
        try (InputStream in = new FileInputStream(interfacesListPath)) {
            // Every ipc element in the document counts, at any depth.
            NodeList ipcs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new InputStreamReader(in, encoding))).getElementsByTagName("ipc");
            for (int i = 0; i < ipcs.getLength(); i++) {
                Element ipc = (Element) ipcs.item(i);
                // Only the first name child counts, and an ipc without one throws
                // NullPointerException, which the catch below does not handle.
                String name = ipc.getElementsByTagName("name").item(0).getTextContent().trim();
                // The prefix test is case-sensitive: "BidCos-RF" is kept, while "bidcos" and
                // "HmIP-RF" are skipped.
                if (name.startsWith("BidCos")) {
                    String url = ipc.getElementsByTagName("url").item(0).getTextContent().trim();
                    // A later ipc with the same name replaces the earlier client but keeps the
                    // first one's position in the iteration order.
                    interfaces.put(name, RpcClient.create(IBidCosInterfaceClient.class, url));
                }
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Any read or parse failure ends construction with an unchecked exception that keeps
            // the original as its cause.
            throw new IllegalArgumentException("Interfaces list " + interfacesListPath + " not read", e);
        }
    }

    public void initBidCosCache() {
        interfaces.forEach((name, client) -> {
            // Each interface loads on its own, so one that throws RpcException is logged and
            // skipped while the rest still load; other exceptions end the loop.
            try {
                newDevices(name, client.listDevices());
            } catch (RpcException e) {
                log.info("Interface {} does not answer: {}", name, e.getMessage());
            }
        });
    }

    public void registerClients(String url) {
        interfaces.forEach((name, client) -> {
            try {
                // Sends init with the callback url and the interface's name from the list; a
                // failing interface is logged and the others still get init.
                client.init(url, name);
            } catch (RpcException e) {
                log.info("Interface {} does not answer: {}", name, e.getMessage());
            }
        });
    }

    public void addEventListener(IBidCosEventListener listener) {
        listeners.add(listener);
    }

    public DeviceDescription getDeviceDescription(String address) {
        // Returns null for an address that is not in the cache.
        return descriptions.get(address);
    }

    public Object getValue(String address, String valueKey) {
        // Throws RpcException for an address the cache does not know, and errors from the remote
        // call propagate to the caller.
        return interfaceOf(address).getValue(address, valueKey);
    }

    public void setValue(String address, String valueKey, Object value) {
        interfaceOf(address).setValue(address, valueKey, value);
    }

    private IBidCosInterfaceClient interfaceOf(String address) {
        // Routing takes two steps: from address to interface name, then from name to client.
        String name = interfaceOfAddress.get(address);
        if (name == null) {
            throw new RpcException("Unknown address " + address);
        }
        return interfaces.get(name);
    }

    @RpcMethod("event")
    public void event(String interfaceId, String address, String valueKey, Object value) {
        log.debug("event {} {} {} {}", interfaceId, address, valueKey, value);
        // Listeners run on the calling thread in registration order, and an exception from one
        // skips the rest and reaches the RPC caller.
        for (IBidCosEventListener listener : listeners) {
            listener.event(interfaceId, address, valueKey, value);
        }
    }

    @RpcMethod("listDevices")
    public DeviceDescription[] listDevices(String interfaceId) {
        // Filters the whole cache on each call; an unknown interfaceId gives an empty array and a
        // null one throws NullPointerException.
        return descriptions.values().stream()
                .filter(d -> interfaceId.equals(interfaceOfAddress.get(d.getAddress())))
                .toArray(DeviceDescription[]::new);
    }

    @RpcMethod("newDevices")
    public void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions) {
        // A repeated address overwrites both its description and its interface, so the latest call
        // for an address wins.
        for (DeviceDescription description : deviceDescriptions) {
            interfaceOfAddress.put(description.getAddress(), interfaceId);
            descriptions.put(description.getAddress(), description);
        }
    }

    @RpcMethod("deleteDevices")
    public void deleteDevices(String interfaceId, String[] addresses) {
        // Unknown addresses are ignored, and interfaceId is not used here.
        for (String address : addresses) {
            descriptions.remove(address);
            interfaceOfAddress.remove(address);
        }
    }
}
