package de.eq3.lib.groupadministration.persistance;

import io.vertx.core.AbstractVerticle;

/**
 * A worker verticle that HMServer deploys; nothing in this program sends it work.
 */
public class GroupConfigurationPersistenceFileSystem extends AbstractVerticle {
}
