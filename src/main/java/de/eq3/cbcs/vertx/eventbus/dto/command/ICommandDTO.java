package de.eq3.cbcs.vertx.eventbus.dto.command;

import io.vertx.core.json.JsonObject;

/** A command to the backend, sent as JSON on "backend.command.hmip". */
public interface ICommandDTO {

    /**
     * Subclass fields must be in this JSON too, because it is all that gets sent.
     */
    JsonObject toJson();
}
