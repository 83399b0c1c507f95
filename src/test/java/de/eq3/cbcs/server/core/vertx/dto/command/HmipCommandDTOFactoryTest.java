/*
 * Checks that HmipCommandDTOFactory picks a DTO class from the "command.type" string of a JSON
 * object, wraps an already built command in a DTO, and fails on a missing or unrecognised type.
 */
package de.eq3.cbcs.server.core.vertx.dto.command;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDutyCycleCommand;
import de.eq3.cbcs.hmipcommand.AccessPointDisconnectCommand;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

class HmipCommandDTOFactoryTest {

    @Test
    void parseDTOPicksTheDTOOfTheCommandType() {
        // A JSON object holding only the type string yields a SimpleCommandDTO whose command is
        // built from that string alone.
        HmipCommandDTO simple = HmipCommandDTOFactory.parseDTO(new JsonObject().put("command.type", "HM_ACESSPOINT_COPROCESSOR_GET_DUTY_CYCLE"));
        assertInstanceOf(SimpleCommandDTO.class, simple);
        assertInstanceOf(AccessPointCoprocessorGetDutyCycleCommand.class, simple.getCommand());

        JsonObject emc = new JsonObject().put("command.type", "HM_EMC_COMMAND").put("data", "01");
        HmipCommandDTO dto = HmipCommandDTOFactory.parseDTO(emc);
        assertInstanceOf(EmcCommandDTO.class, dto);
        // The EMC DTO keeps the very JSON object it was parsed from, which assertSame checks by
        // identity.
        assertSame(emc, dto.getJson());
    }

    @Test
    void createDTOHoldsTheGivenCommand() {
        AccessPointDisconnectCommand command = new AccessPointDisconnectCommand();
        assertSame(command, HmipCommandDTOFactory.createDTO(command).getCommand());
    }

    @Test
    void missingOrUnknownCommandTypeThrows() {
        // A JSON object without "command.type" ends in a NullPointerException, while a type string
        // with no matching DTO ends in an IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> HmipCommandDTOFactory.parseDTO(new JsonObject()));
        assertThrows(IllegalArgumentException.class, () -> HmipCommandDTOFactory.parseDTO(new JsonObject().put("command.type", "HM_NONE")));
    }
}
