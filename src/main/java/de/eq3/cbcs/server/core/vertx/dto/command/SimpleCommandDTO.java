/*
 * Sets the command at construction and leaves the inherited JSON null until init is called.
 */
package de.eq3.cbcs.server.core.vertx.dto.command;

import de.eq3.cbcs.hmipcommand.ICommand;

/** A command without parameters. */
public class SimpleCommandDTO extends HmipCommandDTO {

  public SimpleCommandDTO(ICommand command) {
    setCommand(command);
  }
}
