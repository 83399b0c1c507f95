/*
 * Runs BackendUpdateDevicesCommand for one virtual group device against an in-memory IRegaClient.
 * The client returns a fixed device list and records each delete, new and ready call as a string
 * in order. Each test compares that recorded sequence with what the sync should do given ReGa's
 * current contents.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BackendUpdateDevicesCommandTest {

    /**
     * The group has one channel, INT0000001:1, which shows up in the expected calls.
     */
    private final VirtualDevice group = new VirtualDevice("INT0000001", "VIRTUAL-GROUP", "VIRTUAL_SWITCH");
    /**
     * An instance field, so each test starts with an empty call log; JUnit creates a new instance
     * per test.
     */
    private final List<String> calls = new ArrayList<>();

    private List<String> sync(boolean ignoreHmIP, DeviceDescription... regaDevices) {
        IRegaClient rega = new IRegaClient() {
            public DeviceDescription[] listDevices(String interfaceId) {
                return regaDevices;
            }

            public void deleteDevices(String interfaceId, String[] addresses) {
                calls.add("delete " + String.join(",", addresses));
            }

            public void newDevices(String interfaceId, DeviceDescription[] descriptions) {
                List<String> addresses = new ArrayList<>();
                for (DeviceDescription description : descriptions) {
                    addresses.add(description.getAddress());
                }
                calls.add("new " + String.join(",", addresses));
            }

            public void setReadyConfig(String interfaceId, String address) {
                calls.add("ready " + address);
            }

            // Events are accepted but not recorded; only the device-list calls matter here.
            public void event(String interfaceId, String address, String valueKey, Object value) {
            }
        };
        BackendUpdateDevicesCommand command = new BackendUpdateDevicesCommand(rega, "groups", null, List.of(group));
        command.setIgnoreHmIPDevices(ignoreHmIP);
        command.run();
        return calls;
    }

    /**
     * Builds a description whose two string lists are empty arrays.
     */
    private static DeviceDescription channel(String address, String type, String parent, String parentType) {
        return new DeviceDescription(address, type, parent, parentType, new String[0], new String[0], 1);
    }

    @Test
    void emptyRegaGetsEveryDeviceAndChannelAndTheDeviceGetsReadyConfig() {
        // With ReGa empty, one new call carries the device before its channel, and only the device
        // gets setReadyConfig.
        assertEquals(List.of("new INT0000001,INT0000001:1", "ready INT0000001"), sync(false));
    }

    @Test
    void staleChannelIsDeletedWhileItsDeviceStaysAndOnlyChangedDescriptionsAreSent() {
        // ReGa holds the current device, an outdated type for INT0000001:1 and a channel
        // INT0000001:2 that the group lacks. The extra channel is deleted first, then only the
        // changed channel is resent; the unchanged device is not sent.
        assertEquals(List.of("delete INT0000001:2", "new INT0000001:1"), sync(false,
                group.getDeviceDescription(),
                channel("INT0000001:1", "SWITCH", "INT0000001", "VIRTUAL-GROUP"),
                channel("INT0000001:2", "VIRTUAL_SWITCH", "INT0000001", "VIRTUAL-GROUP")));
    }

    @Test
    void hmIPEntriesOfRegaStayWhenHmIPDevicesAreIgnored() {
        // With HmIP ignored, ReGa's HmIP-SWITCH device and its channel are neither deleted nor
        // resent. The group already matches, so no call is made at all.
        assertEquals(List.of(), sync(true,
                group.getDeviceDescription(),
                group.getChannels().get(0).getDeviceDescription(),
                channel("3014F711A0000001", "HmIP-SWITCH", "", ""),
                channel("3014F711A0000001:1", "SWITCH_VIRTUAL_RECEIVER", "3014F711A0000001", "HmIP-SWITCH")));
    }
}
