/*
 * Empty class with no fields, no methods and no supertype but Object.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

public class AccessPointNetworkKeyExchangeDTO {
}
