/*
 * Holds an access point id and a joining device's sgtin as raw bytes. Both fields are final, but
 * the array is stored and returned by reference, so its contents can still change through the
 * caller's array.
 */
package de.eq3.cbcs.server.core.vertx.dto;

public class InclusionKeyServerRequestDTO {

    private final String accessPointId;
    private final byte[] joiningDeviceSgtin;

    public InclusionKeyServerRequestDTO(String accessPointId, byte[] joiningDeviceSgtin) {
        this.accessPointId = accessPointId;
        this.joiningDeviceSgtin = joiningDeviceSgtin;
    }

    public String getAccessPointId() {
        return accessPointId;
    }

    public byte[] getJoiningDeviceSgtin() {
        return joiningDeviceSgtin;
    }
}
