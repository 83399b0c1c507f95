/*
 * Names each persistence operation by a dotted string and links each one to the DTO class that
 * carries its data. getByValue turns an incoming string into a constant by scanning the constants
 * in declaration order and falls back to UNKNOWN. getCommandDTO then builds a new DTO for that
 * constant, so callers resolve the string first and then ask the constant for its DTO. Several
 * constants share one DTO class, and four of them (load.accesspoints, load.devices, blacklist.save
 * and UNKNOWN) fall through to the base DTO.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

public enum PersistenceCommandType {

  /**
   * The strings must stay distinct, because getByValue returns the first constant whose string
   * matches and a duplicate would hide the later one.
   */
  PERSISTENCE_COMMAND_ADD_ACESS_POINT("accesspoint.add"),

  PERSISTENCE_COMMAND_SAVE_ACESS_POINT("accesspoint.save"),

  PERSISTENCE_COMMAND_DELETE_ACESS_POINT("accesspoint.delete"),

  PERSISTENCE_COMMAND_LOAD_ACESS_POINTS("load.accesspoints"),

  PERSISTENCE_COMMAND_LOAD_ACESS_POINT_WITH_DEVICES("accesspoint.load.with.devices"),

  PERSISTENCE_COMMAND_ADD_DEVICE("device.add"),

  PERSISTENCE_COMMAND_SAVE_DEVICE("device.save"),

  PERSISTENCE_COMMAND_DELETE_DEVICE("device.delete"),

  PERSISTENCE_COMMAND_LOAD_DEVICES("load.devices"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION("device.configuration.save"),

  /**
   * The .wo variants get the same DTO class as their plain counterparts in getCommandDTO; only the
   * string tells them apart.
   */
  PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION_WITHOUT_OPTIMIZATION(
      "device.configuration.save.wo"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION("device.configuration.pending.save"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION_WITHOUT_OPTIMIZATION(
      "device.configuration.pending.save.wo"),

  PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION("device.configuration.load"),

  PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION("device.configuration.pending.load"),

  /** Device link */
  PERSISTENCE_COMMAND_ADD_DEVICE_LINK("device.link.add"),

  PERSISTENCE_COMMAND_ADD_DEVICE_LINK_WITH_CONFIG("device.link.add.config"),

  PERSISTENCE_COMMAND_REMOVE_DEVICE_LINK("device.link.remove"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_LINK("device.link.save"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK("device.link.pending.save"),

  PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK_WITHOUT_OPTIMIZATION(
      "device.link.pending.save.wo"),

  PERSISTENCE_COMMAND_LOAD_DEVICE_LINK("device.link.load"),

  PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK("device.link.pending.load"),

  /** NETWORK/Backbone KEY EXCHANGE DATA */
  PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA("accesspoint.network.key.exchange.save"),

  PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA("accesspoint.network.key.exchange.load"),

  PERSISTENCE_COMMAND_SAVE_BACKBONE_KEY_EXCHANGE_DATA("accesspoint.backbone.key.exchange.save"),

  PERSISTENCE_COMMAND_LOAD_BACKBONE_KEY_EXCHANGE_DATA("accesspoint.backbone.key.exchange.load"),

  PERSISTENCE_COMMAND_LOAD_ALL_KEY_EXCHANGE_DATA("accesspoint.all.key.exchange.load"),

  PERSISTENCE_COMMAND_SAVE_BLACKLIST("blacklist.save"),

  PERSISTENCE_COMMAND_SAVE_OR_UPDATE_RULE_META_DATA("rule.meta.data.save.or.update"),

  PERSISTENCE_COMMAND_DELETE_RULE_META_DATA("rule.meta.data.delete"),

  /** CHECK */
  PERSISTENCE_COMMAND_CHECK_DEVICE_EXIST("device.exist.check"),

  PERSISTENCE_COMMAND_CHECK_ACCESS_POINT_EXIST("accesspoint.exist.check"),

  /**
   * Returned by getByValue when no other string matches, including for a null input; getCommandDTO
   * gives it the base DTO.
   */
  UNKNOWN("");

  /**
   * The exact string matched by getByValue, case-sensitive.
   */
  private final String value;

  private PersistenceCommandType(String value) {
    this.value = value;
  }

  /**
   * Resolves the type from the given command string
   *
   * @param value
   * @return the matching type, or UNKNOWN if none matches
   */
  public static PersistenceCommandType getByValue(String value) {
    // Calling equals on the constant's own string keeps a null argument from throwing, because
    // null simply matches nothing. values() returns a fresh array on every call.
    for (PersistenceCommandType commandType : values()) {
      if (commandType.getValue().equals(value)) {
        return commandType;
      }
    }

    // Callers must check for UNKNOWN themselves, since no exception signals an unmatched string.
    return UNKNOWN;
  }

  public String getValue() {
    return value;
  }

  // Returns the DTO implementation for this command

  public IPersistenceCommandDTO getCommandDTO() {
    // Each call builds a new DTO, so callers always get their own instance. Grouping follows the
    // DTO the data needs rather than the verb. For example, device.link.add maps to the link DTO,
    // while device.link.add.config maps to the link-values DTO together with the link save
    // commands.
    switch (this) {
      case PERSISTENCE_COMMAND_ADD_ACESS_POINT:
      case PERSISTENCE_COMMAND_SAVE_ACESS_POINT:
      case PERSISTENCE_COMMAND_DELETE_ACESS_POINT:
      // Key-exchange loads use the access point DTO, whereas the matching saves further down use
      // the key-exchange DTO.
      case PERSISTENCE_COMMAND_LOAD_NETWORK_KEY_EXCHANGE_DATA:
      case PERSISTENCE_COMMAND_LOAD_BACKBONE_KEY_EXCHANGE_DATA:
      case PERSISTENCE_COMMAND_LOAD_ALL_KEY_EXCHANGE_DATA:
      case PERSISTENCE_COMMAND_LOAD_ACESS_POINT_WITH_DEVICES:
      case PERSISTENCE_COMMAND_SAVE_OR_UPDATE_RULE_META_DATA:
      case PERSISTENCE_COMMAND_DELETE_RULE_META_DATA:
      case PERSISTENCE_COMMAND_CHECK_ACCESS_POINT_EXIST:
        return new PersistenceAccessPointCommandDTO();
      case PERSISTENCE_COMMAND_ADD_DEVICE:
      case PERSISTENCE_COMMAND_SAVE_DEVICE:
      case PERSISTENCE_COMMAND_DELETE_DEVICE:
      case PERSISTENCE_COMMAND_CHECK_DEVICE_EXIST:
        return new PersistenceDeviceCommandDTO();
      // Configuration loads and saves are split: loads get the channel DTO, and saves, with or
      // without optimization, get the channel-values DTO.
      case PERSISTENCE_COMMAND_LOAD_DEVICE_CONFIGURATION:
      case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_CONFIGURATION:
        return new PersistenceDeviceChannelCommandDTO();
      case PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION:
      case PERSISTENCE_COMMAND_SAVE_DEVICE_CONFIGURATION_WITHOUT_OPTIMIZATION:
      case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION:
      case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_CONFIGURATION_WITHOUT_OPTIMIZATION:
        return new PersistenceDeviceChannelValuesCommandDTO();
      case PERSISTENCE_COMMAND_ADD_DEVICE_LINK:
      case PERSISTENCE_COMMAND_REMOVE_DEVICE_LINK:
      case PERSISTENCE_COMMAND_LOAD_DEVICE_LINK:
      case PERSISTENCE_COMMAND_LOAD_DEVICE_PENDING_LINK:
        return new PersistenceDeviceLinkCommandDTO();
      case PERSISTENCE_COMMAND_SAVE_DEVICE_LINK:
      case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK:
      case PERSISTENCE_COMMAND_SAVE_DEVICE_PENDING_LINK_WITHOUT_OPTIMIZATION:
      case PERSISTENCE_COMMAND_ADD_DEVICE_LINK_WITH_CONFIG:
        return new PersistenceDeviceLinkValuesCommandDTO();
      case PERSISTENCE_COMMAND_SAVE_NETWORK_KEY_EXCHANGE_DATA:
      case PERSISTENCE_COMMAND_SAVE_BACKBONE_KEY_EXCHANGE_DATA:
        return new PersistenceAccessPointNetworkKeyExchangeCommandDTO();
      // Reached by load.accesspoints, load.devices, blacklist.save and UNKNOWN. A constant added
      // without a case here also lands on the base DTO rather than raising an error.
      default:
        return new PersistenceBaseCommandDTO();
    }
  }

}
