/*
 * Forwards each HTTP request body to a fixed event bus address and answers with the reply's body
 * as text/xml. A failed or timed-out bus request fails the routing context instead.
 */
package de.eq3.ccu.server.internal;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.ext.web.RoutingContext;

/**
 * Sends each request body to an event bus address and answers with the reply as text/xml.
 */
public class BasicAPIHttpVertxHandler implements Handler<RoutingContext> {

    private final Vertx vertx;
    private final String address;

    public BasicAPIHttpVertxHandler(Vertx vertx, String address) {
        this.vertx = vertx;
        this.address = address;
    }

    @Override
    public void handle(RoutingContext context) {
        // The body must already have been read, as the router's BodyHandler does; buffer() gives
        // its raw bytes.
        vertx.eventBus().<Buffer>request(address, context.body().buffer(), reply -> {
            if (reply.succeeded()) {
                context.response().putHeader("Content-Type", "text/xml").end(reply.result().body());
            } else {
                // Hands the failure to the router's error handling; no response is written here.
                context.fail(reply.cause());
            }
        });
    }
}
