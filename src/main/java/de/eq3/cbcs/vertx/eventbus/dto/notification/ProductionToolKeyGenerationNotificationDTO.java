/*
 * Carries a generated key as bytes. The full constructor always sets the type to
 * PRODUCTION_TOOL_KEY_GENERATION, and the key travels as hex under generated.key.
 */
package de.eq3.cbcs.vertx.eventbus.dto.notification;

import de.eq3.cbcs.util.core.ByteArrayUtils;

import io.vertx.core.json.JsonObject;

/** The key that the production tool of an access point generated. */
public class ProductionToolKeyGenerationNotificationDTO extends BackendNotificationDTO
{
    private byte[] generatedKey;

    public ProductionToolKeyGenerationNotificationDTO()
    {
    }

    public ProductionToolKeyGenerationNotificationDTO(String accessPointId, String callerId, int requestId, byte[] generatedKey)
    {
        super(accessPointId, callerId, requestId, BackendNotificationType.PRODUCTION_TOOL_KEY_GENERATION);
        this.generatedKey = generatedKey;
    }

    public byte[] getGeneratedKey()
    {
        return generatedKey;
    }

    @Override
    public JsonObject toJson()
    {
        // Key bytes 0x00 0x10 are written as "0010".
        return super.toJson().put("generated.key", ByteArrayUtils.getHexString(generatedKey));
    }

    @Override
    public void init(JsonObject json)
    {
        super.init(json);
        // init takes the type from the JSON, so a deserialized instance has whatever type the
        // message named.
        generatedKey = ByteArrayUtils.getBytes(json.getString("generated.key"));
    }
}
