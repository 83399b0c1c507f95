/*
 * Exposes extended legacy RPC calls that each turn one call into one backend command and block for
 * its single reply: service inclusion, device test steps and states, EMC commands, production-tool
 * key requests and live firmware update. Every method takes a fresh request ID and registers a new
 * ShareableResponseQueue under it in the inherited queueMap. It then sends the command as JSON to
 * the "backend.command.hmip" event-bus address and polls that queue for up to responseTimeout
 * seconds. The reply is checked for success or for an expected notification type and decoded where
 * needed; failures become remote RPC exceptions. setTestStep also registers its queue in
 * serviceQueueMap, and each method's finally block removes the entries it added, so a queue leaves
 * the maps when its call ends.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.devicemanagement.IAccessPoint;
import de.eq3.cbcs.devicemanagement.IDevice;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.AccessPointUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.DeviceUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.NotificationUtil;
import de.eq3.cbcs.legacy.bidcos.rpc.internal.ShareableResponseQueue;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.server.core.backend.AccessPointNotFoundException;
import de.eq3.cbcs.server.core.backend.DeviceNotFoundException;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointEmcCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.AccessPointProductionToolCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceInclusionWithKeyCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.DeviceRawApplicationFrameCommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.command.ICommandDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceRawApplicationFrameNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.ProductionToolKeyGenerationNotificationDTO;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.concurrent.TimeUnit;

/**
 * Adds service, test and production calls to the inherited legacy handler; each method blocks its
 * calling thread for up to responseTimeout seconds while it waits for the reply.
 */
public class ExtendedLegacyServiceHandler extends LegacyServiceHandler implements IExtendedServiceApi {

    private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(ExtendedLegacyServiceHandler.class);

    /**
     * Second index of reply queues, keyed by a service request ID rather than by the request ID,
     * used only by setTestStep here.
     */
    protected LocalMap<Integer, ShareableResponseQueue> serviceQueueMap;

    public ExtendedLegacyServiceHandler(Vertx vertx) {
        super(vertx);
        // A Vert.x local map is looked up by name, so every handler on the same Vert.x instance
        // that asks for this name sees the same entries, and concurrent setTestStep calls from
        // different handlers compete for the same keys.
        serviceQueueMap = this.vertx.sharedData().getLocalMap("legacy.service.response.queue");
    }

    /**
     * Asks the first master access point to include the device with the given sgtin, using key as
     * its inclusion key. It returns normally only when the reply counts as successful. Otherwise
     * it throws a remote RPC exception, including when no access point is known or the wait is
     * interrupted.
     */
    @RpcMethod("setServiceInstallMode")
    @Override
    public void setServiceInstallMode(String sgtin, String key) {

        int requestID = getNextRequestID();
        try {
            ShareableResponseQueue q = new ShareableResponseQueue();
            // The queue is registered before the command goes out, so a reply that arrives at once
            // already has a waiter; if any later step throws, finally still removes it.
            queueMap.put(requestID, q);
            IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
            // key is turned into bytes by ByteArrayUtils and placed in the command; the sgtin is
            // passed through as given.
            byte[] inclusionKey = ByteArrayUtils.getBytes(key);
            ICommandDTO commandDTO = new DeviceInclusionWithKeyCommandDTO(accessPoint.getID(), sgtin, "legacy", requestID, BackendCommandType.SERVICE_INCLUSION_ONE_WITH_KEY, inclusionKey);
            // The event-bus reply future is not used; the outcome is read from q instead, which is
            // filled under requestID.
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            // The wait is bounded by responseTimeout seconds, and success is judged by
            // NotificationUtil rather than by notification type.
            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }
        } catch (AccessPointNotFoundException e) {
            log.trace("No access point known, install mode could not be set");
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            // Runs on every path, whether success, failed reply or exception, so queueMap does not
            // keep this queue after the call.
            queueMap.remove(requestID);
        }
    }

    /**
     * Runs one test step on a device and returns the payload of its test-result notification as a
     * hex string. The reply must be of type REPORT_DEVICE_TEST_RESULT, otherwise a remote RPC
     * exception is thrown.
     */
    @RpcMethod("setTestStep")
    @Override
    public String setTestStep(String sgtin, int testStep, String testStepData) {
        int requestID = getNextRequestID();
        // The service key is offset from the test step, so calls for the same step share one key.
        // For example, testStep 5 gives 32773.
        int serviceRequestId = 32768 + testStep;
        // Created before the try because finally passes this exact instance to removeIfPresent.
        ShareableResponseQueue q = new ShareableResponseQueue();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: setTestStep called for address: {}; testStep: {}; requestID: {}", sgtin, testStep, requestID);
            }

            // The same queue goes under both keys, so a reply routed by either the service key or
            // the request ID reaches this waiter. While another call with the same test step waits,
            // the service key stays with that call's queue. Only this call's entries are removed in
            // finally.
            serviceQueueMap.putIfAbsent(serviceRequestId, q);
            queueMap.put(requestID, q);

            // Null or empty testStepData yields an empty payload, so the frame is then just the
            // step byte.
            byte[] testStepPayload = new byte[]{};
            if ((testStepData != null) && (!testStepData.isEmpty())) {
                testStepPayload = ByteArrayUtils.getBytes(testStepData);
            }

            // In the frame, byte 0 is the test step and the payload follows from byte 1, so a
            // 2-byte payload gives a 3-byte frame.
            byte[] data = new byte[testStepPayload.length + 1];
            System.arraycopy(testStepPayload, 0, data, 1, testStepPayload.length);
            // Only the low 8 bits are kept, so testStep 260 is sent as 4 while its service key is
            // still 32768 + 260 = 33028.
            data[0] = (byte) (testStep & 0xFF);

            // The device is looked up to find the access point the command must go through; a null
            // device ends in DeviceNotFoundException, caught below.
            String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
            IDevice device = DeviceUtil.getDevice(deviceID, vertx);
            if (device == null) {
                throw new DeviceNotFoundException();
            }

            DeviceRawApplicationFrameCommandDTO commandDTO = new DeviceRawApplicationFrameCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_EXECUTE_TEST_STEP, data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            // isResponseOfType is false for a null result, so a missing reply also takes the
            // exception path.
            if (!isResponseOfType(result, BackendNotificationType.REPORT_DEVICE_TEST_RESULT)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }

            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: setTestStep called finished for address: {}; testStep: {}; requestID: {}", sgtin, testStep, requestID);
            }

            // The reply JSON is read as a raw application-frame notification to reach its payload
            // bytes.
            DeviceRawApplicationFrameNotificationDTO deviceTestResultNotificationDTO = new DeviceRawApplicationFrameNotificationDTO();
            deviceTestResultNotificationDTO.init(result);
            return ByteArrayUtils.getHexString(deviceTestResultNotificationDTO.getApplicationFramePayloadRaw());
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (DeviceNotFoundException e) {
            // no device known
            log.trace("No device known with that address");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            serviceQueueMap.removeIfPresent(serviceRequestId, q);
            queueMap.remove(requestID);
        }
    }

    /**
     * Sets a device's test state from the low byte of testState and returns the state the device
     * reports back, read from the REPORT_DEVICE_TEST_STATE reply.
     */
    @RpcMethod("setTestState")
    @Override
    public int setTestState(String sgtin, int testState) {
        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: setTestState called for address: {}; testState: {}; requestID: {}", sgtin, testState, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);

            // Only the low byte is sent, so testState 257 goes out as 1.
            byte[] data = new byte[]{(byte) testState};

            String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
            IDevice device = DeviceUtil.getDevice(deviceID, vertx);
            if (device == null) {
                throw new DeviceNotFoundException();
            }

            DeviceRawApplicationFrameCommandDTO commandDTO = new DeviceRawApplicationFrameCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_SET_TEST_STATE, data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!isResponseOfType(result, BackendNotificationType.REPORT_DEVICE_TEST_STATE)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }

            DeviceRawApplicationFrameNotificationDTO deviceTestResultNotificationDTO = new DeviceRawApplicationFrameNotificationDTO();
            deviceTestResultNotificationDTO.init(result);
            String dataHexString = ByteArrayUtils.getHexString(deviceTestResultNotificationDTO.getApplicationFramePayloadRaw());

            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: setTestState called finished for address: {}; response testState: {}; requestID: {}", sgtin, dataHexString, requestID);
            }
            // The payload's hex text is parsed as one base-16 number, so a one-byte payload
            // rendered as "0A" returns 10. Text that is not valid hex makes parseInt throw
            // NumberFormatException, which this method does not catch.
            return Integer.parseInt(dataHexString, 16);
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (DeviceNotFoundException e) {
            // no device known
            log.trace("No device known with that address");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Reads a device's current test state without changing it. It expects the same reply type and
     * decodes it the same way as setTestState, but its command carries no data.
     */
    @RpcMethod("getTestState")
    @Override
    public int getTestState(String sgtin) {
        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: getTestState called for address: {}; requestID: {}", sgtin, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);

            String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
            IDevice device = DeviceUtil.getDevice(deviceID, vertx);
            if (device == null) {
                throw new DeviceNotFoundException();
            }

            // A plain DeviceCommandDTO has no payload attached, only the command type.
            DeviceCommandDTO commandDTO = new DeviceCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_GET_TEST_STATE);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!isResponseOfType(result, BackendNotificationType.REPORT_DEVICE_TEST_STATE)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }

            DeviceRawApplicationFrameNotificationDTO deviceTestResultNotificationDTO = new DeviceRawApplicationFrameNotificationDTO();
            deviceTestResultNotificationDTO.init(result);
            String dataHexString = ByteArrayUtils.getHexString(deviceTestResultNotificationDTO.getApplicationFramePayloadRaw());

            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: getTestState called finished for address: {}; response testState: {}; requestID: {}", sgtin, dataHexString, requestID);
            }
            // Uses the same base-16 parse as setTestState, so both methods return the state in the
            // same form.
            return Integer.parseInt(dataHexString, 16);
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (DeviceNotFoundException e) {
            // no device known
            log.trace("No device known with that address");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Sends a one-byte EMC command to a device through its access point and waits only for
     * success; nothing from the reply is returned.
     */
    @RpcMethod("sendEmcCommand")
    @Override
    public void sendEmcCommand(String sgtin, int emcCommand) {

        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: sendEmcCommand called for address: {}; requestID: {}", sgtin, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);

            String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
            IDevice device = DeviceUtil.getDevice(deviceID, vertx);
            if (device == null) {
                throw new DeviceNotFoundException();
            }

            // Only the low byte of emcCommand is kept, so 511 becomes 0xFF.
            byte[] data = new byte[]{(byte) emcCommand};

            DeviceRawApplicationFrameCommandDTO commandDTO = new DeviceRawApplicationFrameCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_EXECUTE_EMC_COMMAND, data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (DeviceNotFoundException e) {
            // no device known
            log.trace("No device known with that address");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Works like sendEmcCommand, but the frame is the bytes ByteArrayUtils makes from emcData
     * rather than a single command byte.
     */
    @RpcMethod("sendEmcData")
    @Override
    public void sendEmcData(String sgtin, String emcData) {

        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: sendEmcData called for address: {}; requestID: {}", sgtin, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);

            String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
            IDevice device = DeviceUtil.getDevice(deviceID, vertx);
            if (device == null) {
                throw new DeviceNotFoundException();
            }

            // Converted after the device lookup, so an unknown device is reported before emcData
            // is used.
            byte[] data = ByteArrayUtils.getBytes(emcData);

            DeviceRawApplicationFrameCommandDTO commandDTO = new DeviceRawApplicationFrameCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_SEND_EMC_DATA, data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (DeviceNotFoundException e) {
            // no device known
            log.trace("No device known with that address");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Sends an EMC command to the first master access point itself rather than to a device.
     * emcCommand is set on the DTO as an int, with no truncation here, and emcData is set as
     * bytes.
     */
    @RpcMethod("executeAdapterEmcCommand")
    @Override
    public void executeAdapterEmcCommand(int emcCommand, String emcData) {

        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: executeAdapterEmcCommand called for command: {}; requestID: {}", emcCommand, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);
            IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
            byte[] data = ByteArrayUtils.getBytes(emcData);

            // Type and data are set through setters after construction, unlike the device
            // commands, which take them in the constructor.
            AccessPointEmcCommandDTO commandDTO = new AccessPointEmcCommandDTO(accessPoint.getID(), "legacy", requestID);
            commandDTO.setEmcCommandType(emcCommand);
            commandDTO.setEmcCommandData(data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (AccessPointNotFoundException e) {
            log.trace("No access point known, install mode could not be set");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Asks the first master access point for production-tool command type 0 with key data for the
     * sgtin, and returns the generated key from the reply as a hex string.
     */
    @RpcMethod("getMasterKeyData")
    @Override
    public String getMasterKeyData(String sgtin, int indexA, int indexB) {
        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: getMasterKeyData called for sgtin: {}; requestID: {}", sgtin, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);
            IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
            // The sgtin must convert to at least 12 bytes. Fewer bytes make the copy loop throw
            // ArrayIndexOutOfBoundsException, which is not caught here, and bytes past the twelfth
            // are ignored.
            byte[] sgtinBytes = ByteArrayUtils.getBytes(sgtin);
            byte[] data = new byte[18];
            // first 12 sgtin bytes, then sgtin bytes 8..11 once more
            for (int i = 0; i < 16; i++) {
                if (i < 12) {
                    data[i] = sgtinBytes[i];
                } else {
                    data[i] = sgtinBytes[i - 4];
                }
            }
            // The two indexes keep only their low byte, so indexA 300 becomes 44; they fill bytes
            // 16 and 17 of the 18-byte frame.
            data[16] = (byte) indexA;
            data[17] = (byte) indexB;

            AccessPointProductionToolCommandDTO commandDTO = new AccessPointProductionToolCommandDTO(accessPoint.getID(), "legacy", requestID);
            commandDTO.setProductionToolCommandType(0);
            commandDTO.setProductionToolCommandData(data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            // Success is checked before the key is read, so a failed reply never reaches the key
            // decoding.
            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }

            // The reply is decoded as a key-generation notification, and getGeneratedKey supplies
            // the bytes that are hex-encoded.
            ProductionToolKeyGenerationNotificationDTO keyGenerationNotificationDTO = new ProductionToolKeyGenerationNotificationDTO();
            keyGenerationNotificationDTO.init(result);

            return ByteArrayUtils.getHexString(keyGenerationNotificationDTO.getGeneratedKey());
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (AccessPointNotFoundException e) {
            log.trace("No access point known, install mode could not be set");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Has the same frame and flow as getMasterKeyData, except that the second index byte is indexC
     * and the production-tool command type is 1.
     */
    @RpcMethod("getLocalKeyData")
    @Override
    public String getLocalKeyData(String sgtin, int indexA, int indexC) {
        int requestID = getNextRequestID();
        try {
            if (log.isTraceEnabled()) {
                log.trace("RPCMethod: getLocalKeyData called for sgtin: {}; requestID: {}", sgtin, requestID);
            }

            ShareableResponseQueue q = new ShareableResponseQueue();
            queueMap.put(requestID, q);
            IAccessPoint accessPoint = AccessPointUtil.getFirstMasterAccessPoint(vertx);
            // The decoded sgtin needs the same 12-byte minimum as in getMasterKeyData.
            byte[] sgtinBytes = ByteArrayUtils.getBytes(sgtin);
            byte[] data = new byte[18];
            // first 12 sgtin bytes, then sgtin bytes 8..11 once more
            for (int i = 0; i < 16; i++) {
                if (i < 12) {
                    data[i] = sgtinBytes[i];
                } else {
                    data[i] = sgtinBytes[i - 4];
                }
            }
            data[16] = (byte) indexA;
            data[17] = (byte) indexC;

            AccessPointProductionToolCommandDTO commandDTO = new AccessPointProductionToolCommandDTO(accessPoint.getID(), "legacy", requestID);
            commandDTO.setProductionToolCommandType(1);
            commandDTO.setProductionToolCommandData(data);
            vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

            JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
            if (!NotificationUtil.isResponseSuccessful(result)) {
                throw NotificationUtil.getRpcRemoteException(result);
            }

            ProductionToolKeyGenerationNotificationDTO keyGenerationNotificationDTO = new ProductionToolKeyGenerationNotificationDTO();
            keyGenerationNotificationDTO.init(result);

            return ByteArrayUtils.getHexString(keyGenerationNotificationDTO.getGeneratedKey());
        } catch (InterruptedException e) {
            log.trace("The waiting for the answer was interrupted", e);
            throw NotificationUtil.getRpcRemoteException(e);
        } catch (AccessPointNotFoundException e) {
            log.trace("No access point known, install mode could not be set");
            throw NotificationUtil.getRpcRemoteException(e);
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Starts a live update on a device and returns whether the backend answered with an
     * acknowledgement.
     */
    @RpcMethod("updateFirmware")
    @Override
    public boolean updateFirmware(String sgtin) {
        int requestID = getNextRequestID();
        try {
            // The inner try handles the failures, while the outer try ensures the queue is
            // removed, including after the early returns for ACK and NAK.
            try {
                if (log.isTraceEnabled()) {
                    log.trace("RPCMethod: getTestState called for address: {}; requestID: {}", sgtin, requestID);
                }

                ShareableResponseQueue q = new ShareableResponseQueue();
                queueMap.put(requestID, q);

                String deviceID = DeviceUtil.getDeviceID(sgtin, vertx);
                IDevice device = DeviceUtil.getDevice(deviceID, vertx);
                if (device == null) {
                    throw new DeviceNotFoundException();
                }

                // The command carries no payload, and the reply type alone decides the return
                // value.
                DeviceCommandDTO commandDTO = new DeviceCommandDTO(device.getAccessPoint().getID(), deviceID, "legacy", requestID, BackendCommandType.DEVICE_LIVE_UPDATE);
                vertx.eventBus().request("backend.command.hmip", commandDTO.toJson());

                JsonObject result = q.poll(responseTimeout, TimeUnit.SECONDS);
                // ACK maps to true and NAK to false; any other type, or no reply, throws.
                if (isResponseOfType(result, BackendNotificationType.RESPONSE_ACK)) {
                    return true;
                }

                if (isResponseOfType(result, BackendNotificationType.RESPONSE_NAK)) {
                    return false;
                }

                throw NotificationUtil.getRpcRemoteException(result);
            } catch (InterruptedException e) {
                log.trace("The waiting for the answer was interrupted", e);
                throw NotificationUtil.getRpcRemoteException(e);
            } catch (DeviceNotFoundException e) {
                // no device known
                log.trace("No device known with that address");
                throw NotificationUtil.getRpcRemoteException(e);
            }
        } finally {
            queueMap.remove(requestID);
        }
    }

    /**
     * Only the notification type is compared with the expected one; the response content is not
     * inspected. A null response gives false instead of throwing.
     */
    private boolean isResponseOfType(JsonObject response, BackendNotificationType expectedNotificationType) {
        if (response == null) {
            return false;
        }
        // The type is resolved by NotificationUtil from the response JSON and compared by
        // identity, which is sound for enum constants.
        BackendNotificationType notificationType = NotificationUtil.getNotificationType(response);
        return notificationType == expectedNotificationType;
    }
}
