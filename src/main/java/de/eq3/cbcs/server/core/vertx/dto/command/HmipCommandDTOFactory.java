/*
 * Turns an HmIP command into a transport DTO in either direction. parseDTO rebuilds a DTO from a
 * JSON object, and createDTO wraps an existing ICommand instance. Both go through createEmptyDTO,
 * which maps a CommandTypes constant to a fresh DTO: simple commands get a SimpleCommandDTO around
 * a new command object, and the others get their own DTO class. The DTO is filled only after it is
 * built, through init for JSON or setCommand for a command. A new command type must therefore have
 * a case in that switch before either entry point can handle it.
 */
package de.eq3.cbcs.server.core.vertx.dto.command;

import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorFactoryResetCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetCarrierSenseCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDefaultIpCommand;
import de.eq3.cbcs.hmipcommand.AccessPointCoprocessorGetDutyCycleCommand;
import de.eq3.cbcs.hmipcommand.AccessPointDisconnectCommand;
import de.eq3.cbcs.hmipcommand.CancelOtauIntervalCommand;
import de.eq3.cbcs.hmipcommand.CommandTypes;
import de.eq3.cbcs.hmipcommand.ICommand;

import io.vertx.core.json.JsonObject;

/**
 * Class to parse {@link ICommand} JSON objects and create new commands from
 * {@link ICommand} instances
 *
 */
public abstract class HmipCommandDTOFactory {

  /**
   * parses the JSON and tries to find a proper command dto type based on the
   * given jsonObject
   *
   * @param commandObject
   * @return
   */
  public static HmipCommandDTO parseDTO(JsonObject commandObject) {
    // The type is read from the single key literally named "command.type". A missing key gives
    // null, which makes valueOf throw a NullPointerException, and a name that matches no constant
    // makes it throw an IllegalArgumentException.
    String commandTypeString = commandObject.getString("command.type");
    CommandTypes commandType = CommandTypes.valueOf(commandTypeString);
    HmipCommandDTO commandDTO = createEmptyDTO(commandType);

    // init runs only after the matching DTO exists, so the DTO class decides which further keys of
    // the JSON it reads.
    commandDTO.init(commandObject);

    return commandDTO;

  }

  /**
   * Creates a DTO from the given command
   *
   * @param command
   * @return
   */
  public static HmipCommandDTO createDTO(ICommand command) {
    // The type comes from the command itself, so the DTO class always matches the command it will
    // carry; setCommand then hands over the given instance.
    HmipCommandDTO hmipCommandDTO = createEmptyDTO(command.getCommunicationAdapterCommandType());
    hmipCommandDTO.setCommand(command);

    return hmipCommandDTO;
  }

  /**
   * Creates an empty DTO for the given command type
   *
   * @param commandType
   * @return
   */
  private static HmipCommandDTO createEmptyDTO(CommandTypes commandType) {
    // Each call returns a new DTO. Any constant without a case reaches the default branch and
    // fails with an IllegalArgumentException that names it, and a null type makes the switch
    // itself throw a NullPointerException.
    switch (commandType) {
      case HM_ACCESSPOINT_DISCONNECT:
        return new SimpleCommandDTO(new AccessPointDisconnectCommand());
      case HM_ACESSPOINT_COPROCESSOR_FACTORY_RESET:
        return new SimpleCommandDTO(new AccessPointCoprocessorFactoryResetCommand());
      case HM_ACESSPOINT_COPROCESSOR_GET_CARRIER_SENSE:
        return new SimpleCommandDTO(new AccessPointCoprocessorGetCarrierSenseCommand());
      case HM_ACESSPOINT_COPROCESSOR_GET_DUTY_CYCLE:
        return new SimpleCommandDTO(new AccessPointCoprocessorGetDutyCycleCommand());
      case HM_ADD_LINK_PARTNER:
        return new AddLinkPartnerCommandDTO();
      case HM_CANCEL_OTAU_INTERVAL:
        return new SimpleCommandDTO(new CancelOtauIntervalCommand());
      case HM_EMC_COMMAND:
        return new EmcCommandDTO();
      case HM_GET_CONNECTION_DATA:
        return new GetConnectionDataDTO();
      case HM_GET_DEFAULT_IP:
        return new SimpleCommandDTO(new AccessPointCoprocessorGetDefaultIpCommand());
      case HM_GET_INCLUSION_DATA:
        return new GetInclusionDataCommandDTO();
      case HM_PRODUCTION_TOOL_COMMAND:
        return new ProductionToolCommandDTO();
      case HM_REMOVE_LINK_PARTNER:
        return new RemoveLinkPartnerCommandDTO();
      case HM_SEND_INCLUSION_ACCEPT_WITH_LOCAL_KEY:
        return new SendInclusionAcceptWithLocalKeyDTO();
      case HM_SEND_PROTOCOL_FRAME:
        return new SendFrameCommandDTO();
      case HM_SEND_PROTOCOL_FRAME_ON_OTAU_INTERVAL:
        return new SendFrameOnOtauIntervalCommandDTO();
      case HM_SET_DEFAULT_IP:
        return new SetIPAddressCommandDTO();
      case HMIP_GET_ROUTING_INFORMATION:
        return new GetRoutingInformationCommandDTO();
      default:
        throw new IllegalArgumentException("No DTO defined for HmIP command type "
            + commandType.name());
    }
  }
}
