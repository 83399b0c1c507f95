package de.eq3.ccu.bidcos.dispatcher;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;

/**
 * The calls on a BidCos interface process, used through {@code RpcClient.create}.
 */
public interface IBidCosInterfaceClient {

    /**
     * The annotation names the remote call, not the Java method name, so renaming a method keeps
     * its call name.
     */
    @RpcMethod("init")
    void init(String url, String interfaceId);

    @RpcMethod("listDevices")
    DeviceDescription[] listDevices();

    @RpcMethod("getValue")
    Object getValue(String address, String valueKey);

    @RpcMethod("setValue")
    void setValue(String address, String valueKey, Object value);
}
