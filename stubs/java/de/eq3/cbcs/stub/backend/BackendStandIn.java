// Stands in for the HmIP backend with its access points and devices: it consumes the commands on
// "backend.command.hmip" and answers each on "backend.notification." + caller id under the
// command's request id, computed from the command and the state it keeps per device.
package de.eq3.cbcs.stub.backend;

import de.eq3.cbcs.util.core.ByteArrayUtils;
import de.eq3.cbcs.vertx.eventbus.dto.command.BackendCommandType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.BackendNotificationType;
import de.eq3.cbcs.vertx.eventbus.dto.notification.DeviceRawApplicationFrameNotificationDTO;
import de.eq3.cbcs.vertx.eventbus.dto.notification.ProductionToolKeyGenerationNotificationDTO;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackendStandIn {

    private final Vertx vertx;
    /** Test state per device id; a device starts in state 0. */
    private final Map<String, Byte> testStates = new HashMap<>();
    /** Devices whose firmware a live update has brought up to date. */
    private final Set<String> upToDate = new HashSet<>();

    /** Starts answering the commands on the event bus of this Vert.x. */
    public BackendStandIn(Vertx vertx) {
        this.vertx = vertx;
        vertx.eventBus().<JsonObject>consumer("backend.command.hmip", message -> answer(message.body()));
    }

    private void answer(JsonObject command) {
        String accessPoint = command.getString("accesspoint.id");
        String device = command.getString("device.id");
        String caller = command.getString("caller.id");
        int requestId = command.getInteger("request.id");
        BackendNotificationDTO answer;
        switch (BackendCommandType.valueOf(command.getString("command.type"))) {
            case DEVICE_EXECUTE_TEST_STEP:
                // the device runs the step and reports the step byte and its data back
                answer = new DeviceRawApplicationFrameNotificationDTO(accessPoint, device, caller, requestId,
                        BackendNotificationType.REPORT_DEVICE_TEST_RESULT, data(command, "data"));
                break;
            case DEVICE_SET_TEST_STATE:
                testStates.put(device, data(command, "data")[0]);
                answer = testState(accessPoint, device, caller, requestId);
                break;
            case DEVICE_GET_TEST_STATE:
                answer = testState(accessPoint, device, caller, requestId);
                break;
            case DEVICE_LIVE_UPDATE:
                // an update brings the device up to date; one already up to date refuses it
                answer = ack(accessPoint, caller, requestId, upToDate.add(device));
                break;
            case SERVICE_INCLUSION_ONE_WITH_KEY:
                answer = ack(accessPoint, caller, requestId, data(command, "inclusion.key").length == 16);
                break;
            case ACCESSPOINT_PRODUCTION_TOOL_COMMAND:
                answer = new ProductionToolKeyGenerationNotificationDTO(accessPoint, caller, requestId,
                        deriveKey(command.getInteger("production.tool.command.type"), data(command, "production.tool.command.data")));
                break;
            default:
                // the EMC commands of devices and access points
                answer = ack(accessPoint, caller, requestId, true);
        }
        vertx.eventBus().send("backend.notification." + caller, answer.toJson());
    }

    private BackendNotificationDTO testState(String accessPoint, String device, String caller, int requestId) {
        return new DeviceRawApplicationFrameNotificationDTO(accessPoint, device, caller, requestId,
                BackendNotificationType.REPORT_DEVICE_TEST_STATE, new byte[] {testStates.getOrDefault(device, (byte) 0)});
    }

    private static BackendNotificationDTO ack(String accessPoint, String caller, int requestId, boolean ack) {
        return new BackendNotificationDTO(accessPoint, caller, requestId,
                ack ? BackendNotificationType.RESPONSE_ACK : BackendNotificationType.RESPONSE_NAK);
    }

    private static byte[] data(JsonObject command, String key) {
        return ByteArrayUtils.getBytes(command.getString(key));
    }

    /** The first 16 bytes of SHA-256 over the command type byte and the data. */
    public static byte[] deriveKey(int type, byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((byte) type);
            return Arrays.copyOf(digest.digest(data), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
