/*
 * Checks that CentralDeviceCommandNotificationDTO survives a round trip through toJson and init.
 * It covers a filled instance and one built with the no-argument constructor, and checks that init
 * rejects JSON that lacks the application sequence number.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.vertx.core.json.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

class CentralDeviceCommandNotificationDTOTest {

    @Test
    void toJsonThenInitGivesBackEveryField() {
        CentralDeviceCommandNotificationDTO dto = new CentralDeviceCommandNotificationDTO("AP-1", "D-1", 3, Map.of("LEVEL", 0.5));
        dto.setCentralDeviceCommandType(CentralDeviceCommandType.KEY_PRESS_LONG);
        dto.setApplicationSequenceNumber(42);
        JsonObject json = dto.toJson();

        CentralDeviceCommandNotificationDTO copy = new CentralDeviceCommandNotificationDTO();
        copy.init(json);
        // Comparing the two JSON objects covers every field toJson writes. The command type and
        // the sequence number are also checked through their getters.
        assertEquals(json, copy.toJson());
        assertEquals(CentralDeviceCommandType.KEY_PRESS_LONG, copy.getCentralDeviceCommandType());
        assertEquals(42, copy.getApplicationSequenceNumber());

        CentralDeviceCommandNotificationDTO empty = new CentralDeviceCommandNotificationDTO();
        empty.setCentralDeviceCommandType(CentralDeviceCommandType.KEY_PRESS_SHORT);
        JsonObject emptyJson = empty.toJson();
        // The same copy is re-initialised with the sparse JSON. If init kept any field from the
        // earlier call, the comparison would fail.
        copy.init(emptyJson);
        assertEquals(emptyJson, copy.toJson());
    }

    @Test
    void initWithoutSequenceNumberThrows() {
        CentralDeviceCommandNotificationDTO dto = new CentralDeviceCommandNotificationDTO("AP-1", "D-1", 3, Map.of());
        dto.setCentralDeviceCommandType(CentralDeviceCommandType.KEY_PRESS_SHORT);
        JsonObject json = dto.toJson();
        // Once "application.sequence.number" is removed, init throws a NullPointerException
        // instead of defaulting the number.
        json.remove("application.sequence.number");
        assertThrows(NullPointerException.class, () -> new CentralDeviceCommandNotificationDTO().init(json));
    }
}
