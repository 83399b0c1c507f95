/*
 * Checks the PersistenceCommandType enum in two ways: lookup of a constant by its wire string,
 * with UNKNOWN as the fallback, and the DTO class that each group of commands returns from
 * getCommandDTO.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

import static de.eq3.cbcs.server.core.vertx.dto.persistence.PersistenceCommandType.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PersistenceCommandTypeTest {

    @Test
    void getByValueOfWireStringNullAndUnknown() {
        // getByValue matches the dotted wire string, not the constant name. Both null and an
        // unmatched string map to UNKNOWN instead of throwing.
        assertEquals(PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK, getByValue("device.link.pending.save"));
        assertEquals(UNKNOWN, getByValue(null));
        assertEquals(UNKNOWN, getByValue("device.unknown"));
    }

    @Test
    void commandDTOPerGroup() {
        // getClass is compared exactly, so a subclass of the expected DTO would fail. Each line
        // takes one command as the sample for its group.
        assertEquals(PersistenceAccessPointCommandDTO.class, PERSISTENCE_COMMAND_LOAD_ALL_KEY_EXCHANGE_DATA.getCommandDTO().getClass());
        assertEquals(PersistenceDeviceCommandDTO.class, PERSISTENCE_COMMAND_CHECK_DEVICE_EXIST.getCommandDTO().getClass());
        assertEquals(PersistenceDeviceChannelCommandDTO.class, PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION.getCommandDTO().getClass());
        assertEquals(PersistenceDeviceChannelValuesCommandDTO.class, PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION.getCommandDTO().getClass());
        assertEquals(PersistenceDeviceLinkCommandDTO.class, PERSISTENCE_COMMAND_REMOVE_DEVICE_LINK.getCommandDTO().getClass());
        assertEquals(PersistenceDeviceLinkValuesCommandDTO.class, PERSISTENCE_COMMAND_ADD_DEVICE_LINK_WITH_CONFIG.getCommandDTO().getClass());
        assertEquals(PersistenceAccessPointNetworkKeyExchangeCommandDTO.class,
                PERSISTENCE_COMMAND_SAVE_BACKBONE_KEY_EXCHANGE_DATA.getCommandDTO().getClass());
        // Commands without a group-specific DTO, UNKNOWN included, get the plain
        // PersistenceBaseCommandDTO.
        assertEquals(PersistenceBaseCommandDTO.class, PERSISTENCE_COMMAND_LOAD_DEVICES.getCommandDTO().getClass());
        assertEquals(PersistenceBaseCommandDTO.class, UNKNOWN.getCommandDTO().getClass());
    }
}
