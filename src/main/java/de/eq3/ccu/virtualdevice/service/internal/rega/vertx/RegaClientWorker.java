package de.eq3.ccu.virtualdevice.service.internal.rega.vertx;

import io.vertx.core.AbstractVerticle;

/**
 * A worker verticle that HMServer deploys; nothing in this program sends it work.
 */
public class RegaClientWorker extends AbstractVerticle {
}
