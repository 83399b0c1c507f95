/*
 * Brings ReGa's device list for one interface in line with the in-memory virtual devices. run
 * fetches ReGa's descriptions once. It deletes every ReGa address that matches no virtual device
 * or channel. It then sends each device or channel description that ReGa lacks or holds in a
 * different form, and marks the new entries that have children as ready. When the HmIP flag is
 * set, HmIP entries are skipped on both sides. The flag must be set before run to take effect.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.ccu.virtualdevice.service.internal.VirtualChannel;
import de.eq3.ccu.virtualdevice.service.internal.VirtualDevice;
import de.eq3.lib.util.Eq3Logger;

import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Class BackendUpdateDevicesCommand.
 */
public class BackendUpdateDevicesCommand extends BackendCommand {

    /** The log. */
    static private Eq3Logger log = new Eq3Logger(BackendUpdateDevicesCommand.class);

    /** The virtual devices. */
    private List<VirtualDevice> virtualDevices;

    /** ignore HomeMatic IP devices. */
    private boolean ignoreHmIPDevices = false;

    /** ignore ESH Bridge Devices. */
    private boolean ignoreESHBridgeDevices = false;

    /**
     * Instantiates a new backend update devices command.
     *
     * @param regaClient the rega client
     * @param interfaceId the interface id
     * @param statusQueue the status queue
     * @param virtualDevices the virtual devices
     */
    public BackendUpdateDevicesCommand(IRegaClient regaClient, String interfaceId,
            LinkedBlockingQueue<JsonObject> statusQueue, List<VirtualDevice> virtualDevices) {
        // The base class keeps the client, interface id and status queue. run reads regaClient and
        // interfaceId from it.
        super(regaClient, interfaceId, statusQueue);
        // Only the reference is stored. Any change made to the list before run is seen by the
        // sync.
        this.virtualDevices = virtualDevices;
    }

    /**
     * Gets the virtual devices.
     *
     * @return the virtual devices
     */
    public List<VirtualDevice> getVirtualDevices() {
        return virtualDevices;
    }

    @Override
    public void run() {
        // All work happens here, in one pass, using the fields as they stand at call time.
        updateDevicesForClient(regaClient, interfaceId, virtualDevices);
    }

    /**
     * Update devices for client.
     *
     * @param regaClient the rega client
     * @param interfaceId the interface id
     * @param ownVirtualDevices the own virtual devices
     */
    private void updateDevicesForClient(IRegaClient regaClient, String interfaceId,
            List<VirtualDevice> ownVirtualDevices) {
        // Delete devices which are not part of our interface
        DeviceDescription[] deviceDescriptionsOfRega = regaClient.listDevices(interfaceId);
        // Addresses are gathered first so that all stale entries go to ReGa in a single
        // deleteDevices call.
        List<String> devicesToDelete = new ArrayList<String>();
        if (deviceDescriptionsOfRega != null && deviceDescriptionsOfRega.length > 0) {
            for (DeviceDescription deviceDescription : deviceDescriptionsOfRega) {

                // With the flag set, an HmIP entry in ReGa is never deleted, even when no virtual
                // device matches it.
                if (ignoreHmIPDevices && isHmIPDeviceType(deviceDescription)) {
                    continue;
                }

                // Matching uses the address only and checks each device and each of its channels.
                // For example, a ReGa entry "X:1" is kept if any channel has address "X:1".
                boolean found = false;
                for (VirtualDevice virtualDevice : ownVirtualDevices) {
                    if (virtualDevice.getDeviceDescription().getAddress()
                            .equals(deviceDescription.getAddress())) {
                        found = true;
                        break;
                    }
                    for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
                        if (virtualChannel.getDeviceDescription().getAddress()
                                .equals(deviceDescription.getAddress())) {
                            found = true;
                            break;
                        }
                    }
                    // The break inside the channel loop leaves only that loop, so this check also
                    // stops the scan over devices.
                    if (found) {
                        break;
                    }
                }

                if (!found) {
                    devicesToDelete.add(deviceDescription.getAddress());
                }
            }
            // No delete call is made when nothing is stale.
            if (devicesToDelete.size() > 0) {
                log.info("updateDevicesForClient -> {} device addresses will be deleted",
                        devicesToDelete.size());
                // The array is sized exactly, so toArray fills it and no new array is created.
                String[] devicesToDeleteArray = new String[devicesToDelete.size()];
                // Delete devices
                regaClient.deleteDevices(interfaceId, devicesToDelete.toArray(devicesToDeleteArray));
            }
        }

        // This pass compares against the list fetched before the deletes. That list is still valid
        // here, because the deleted addresses belong to no own device.
        List<DeviceDescription> devicesToAdd = new ArrayList<DeviceDescription>();
        if (deviceDescriptionsOfRega != null && deviceDescriptionsOfRega.length > 0) {
            for (VirtualDevice virtualDevice : ownVirtualDevices) {

                if (ignoreHmIPDevices && isHmIPDeviceType(virtualDevice.getDeviceDescription())) {
                    continue;
                }

                // A description is queued when no ReGa entry has its address. It is also queued
                // when the first entry with that address is not equal to it, so changed
                // descriptions are sent again.
                boolean equals = false;
                DeviceDescription description = virtualDevice.getDeviceDescription();
                String deviceAddress = description.getAddress();
                for (DeviceDescription deviceDescription : deviceDescriptionsOfRega) {

                    if (deviceAddress.equals(deviceDescription.getAddress())) {
                        equals = description.equals(deviceDescription);
                        break;
                    }
                }

                if (!equals) {
                    devicesToAdd.add(description);
                }

                // Channels are checked even when the parent device is up to date. They are skipped
                // only when the parent was filtered out above.
                for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
                    description = virtualChannel.getDeviceDescription();
                    deviceAddress = description.getAddress();
                    // The flag is reset for each channel so that the previous channel's result
                    // cannot carry over.
                    equals = false;

                    for (DeviceDescription deviceDescription : deviceDescriptionsOfRega) {
                        if (deviceAddress.equals(deviceDescription.getAddress())) {
                            equals = description.equals(deviceDescription);
                            break;
                        }
                    }

                    if (!equals) {
                        devicesToAdd.add(description);
                    }
                }
            }
        } else { // Rega returns no devices
            // When ReGa has nothing, every device and channel is added, with the same HmIP filter
            // as the branch above.
            for (VirtualDevice virtualDevice : ownVirtualDevices) {
                if (ignoreHmIPDevices && isHmIPDeviceType(virtualDevice.getDeviceDescription())) {
                    continue;
                }
                devicesToAdd.add(virtualDevice.getDeviceDescription());

                for (VirtualChannel virtualChannel : virtualDevice.getChannels()) {
                    devicesToAdd.add(virtualChannel.getDeviceDescription());
                }
            }
        }
        // Nothing is sent when ReGa already matches.
        if (devicesToAdd.size() > 0) {
            log.info("updateDevicesForClient -> {} device addresses will be added", devicesToAdd
                    .size());
            DeviceDescription[] devicesToAddArray = new DeviceDescription[devicesToAdd.size()];
            // toArray fills devicesToAddArray, which the loop below then reuses.
            regaClient.newDevices(interfaceId, devicesToAdd.toArray(devicesToAddArray));
            for (DeviceDescription dd : devicesToAddArray) {
                // Only descriptions with a non-empty children array get setReadyConfig, and only
                // after newDevices has registered them.
                if (dd.getChildren() != null && dd.getChildren().length > 0) {
                    log.info("set ready config of " + dd.getAddress());
                    regaClient.setReadyConfig(interfaceId, dd.getAddress());
                }
            }

        }

    }

    /**
     * Return true if the device is a hmip device.
     * @param deviceDescription the device description to check
     * @return true if the type or parent type starts with "hmip"
     */

    private static boolean isHmIPDeviceType(DeviceDescription deviceDescription) {
        // The test is a case-insensitive prefix match on type or parent type. For example, type
        // "HmIP-X" lowercases to "hmip-x", which starts with "hmip", so the result is true. The
        // parent-type check also catches channels of HmIP devices.
        String HMIP = "hmip";
        return (deviceDescription.getType() != null && deviceDescription.getType()
                .toLowerCase().startsWith(HMIP)) ||
                (deviceDescription.getParentType() != null && deviceDescription.getParentType()
                        .toLowerCase().startsWith(HMIP));
    }

    /**
     * Set ignore HomeMatic IP Devices.
     * @param ignoreHmIPDevices true to ignore HomeMatic IP devices
     */
    public void setIgnoreHmIPDevices(boolean ignoreHmIPDevices) {
        // This value is read during run, so it must be set before the command runs.
        this.ignoreHmIPDevices = ignoreHmIPDevices;

    }

    public void setIgnoreESHBridgeDevices(boolean ignoreESHBridgeDevices) {
        this.ignoreESHBridgeDevices = ignoreESHBridgeDevices;
    }

}
