/*
 * Marker interface that declares no methods and is implemented by PersistenceBaseCommandDTO.
 */
package de.eq3.cbcs.server.core.vertx.dto.persistence;

public interface IPersistenceCommandDTO {
}
