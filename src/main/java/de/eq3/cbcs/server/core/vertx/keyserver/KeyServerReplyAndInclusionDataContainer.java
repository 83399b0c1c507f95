package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;

import io.vertx.core.json.JsonObject;

/**
 * The key server's reply (or {@code error}) with the request it answers, as handed to the observer.
 */
public class KeyServerReplyAndInclusionDataContainer {

  /**
   * This may hold an error reply; either way the request stays with it, so the observer can match
   * the two.
   */
  private final JsonObject keyServerReply;
  private final InclusionKeyServerRequestDTO requestDTO;

  public KeyServerReplyAndInclusionDataContainer(JsonObject keyServerReply, InclusionKeyServerRequestDTO requestDTO) {
    this.keyServerReply = keyServerReply;
    this.requestDTO = requestDTO;
  }

  public JsonObject getKeyServerReply() {
    return keyServerReply;
  }

  public InclusionKeyServerRequestDTO getRequestDTO() {
    return requestDTO;
  }
}
