/*
 * Declares one key server exchange for a device that joins through an access point, in two
 * overloads. The longer overload also takes authentication bytes from the joining device and from
 * the access point. Both overloads return void, so no result comes back to the caller from the
 * call itself.
 */
package de.eq3.cbcs.server.core.vertx.keyserver;

import de.eq3.cbcs.server.core.vertx.dto.InclusionKeyServerRequestDTO;

/**
 * Key server exchange of a joining device; the reply goes to the observer of the implementation.
 */
public interface KeyServerInterfaceDefinition {

  void execute(int protocolVersion, String accessPointID, byte[] accessPointNonce, byte[] joiningDeviceID,
      byte[] joiningDeviceNonce, byte[] joiningDeviceMIC, byte[] networkKeyEncrypted, byte[] networkKeyMIC,
      int firmwareVersion, InclusionKeyServerRequestDTO requestDTO);

  void execute(int protocolVersion, String accessPointID, byte[] accessPointNonce, byte[] joiningDeviceID,
      byte[] joiningDeviceNonce, byte[] joiningDeviceMIC, byte[] networkKeyEncrypted, byte[] networkKeyMIC,
      int firmwareVersion, InclusionKeyServerRequestDTO requestDTO, byte[] joiningDeviceAuthentication,
      byte[] accessPointAuthentication);
}
