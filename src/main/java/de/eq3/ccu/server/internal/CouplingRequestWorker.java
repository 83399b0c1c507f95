package de.eq3.ccu.server.internal;

import io.vertx.core.AbstractVerticle;

/**
 * A worker verticle that HMServer deploys; nothing in this program sends it work.
 */
public class CouplingRequestWorker extends AbstractVerticle {
}
