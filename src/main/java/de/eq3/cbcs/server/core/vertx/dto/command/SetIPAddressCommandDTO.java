/*
 * Adds nothing to HmipCommandDTO and inherits its JSON and command fields.
 */
package de.eq3.cbcs.server.core.vertx.dto.command;

public class SetIPAddressCommandDTO extends HmipCommandDTO {
}
