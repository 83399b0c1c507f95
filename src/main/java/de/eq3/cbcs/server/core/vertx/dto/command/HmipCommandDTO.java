package de.eq3.cbcs.server.core.vertx.dto.command;

import de.eq3.cbcs.hmipcommand.ICommand;

import io.vertx.core.json.JsonObject;

/**
 * A command to the access point; filled either from its JSON or from an {@link ICommand}.
 */
public abstract class HmipCommandDTO {

  private JsonObject json;
  private ICommand command;

  /**
   * Leaves command as it is; whichever of the two was never set stays null.
   */
  public void init(JsonObject json) {
    this.json = json;
  }

  public JsonObject getJson() {
    return json;
  }

  public ICommand getCommand() {
    return command;
  }

  public void setCommand(ICommand command) {
    this.command = command;
  }
}
