/*
 * Declares the XML-RPC calls made on ReGa, each bound to its method name by RpcMethod; every call
 * takes the interface id as its first argument.
 */
package de.eq3.ccu.virtualdevice.service.internal.rega;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;

/**
 * The calls on ReGa, used through {@code RpcClient.create}.
 */
public interface IRegaClient {

    @RpcMethod("listDevices")
    DeviceDescription[] listDevices(String interfaceId);

    @RpcMethod("deleteDevices")
    void deleteDevices(String interfaceId, String[] addresses);

    @RpcMethod("newDevices")
    void newDevices(String interfaceId, DeviceDescription[] deviceDescriptions);

    @RpcMethod("setReadyConfig")
    void setReadyConfig(String interfaceId, String address);

    /**
     * Reports one value of one address under the given interface id.
     */
    @RpcMethod("event")
    void event(String interfaceId, String address, String valueKey, Object value);
}
