package de.eq3.ccu.server.internal;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

/**
 * The router of the HTTP server; every request body is read before the routes' handlers run.
 */
public class HMServerRouteMatcher {

    private final Router router;

    public HMServerRouteMatcher(Vertx vertx) {
        router = Router.router(vertx);
        // A catch-all route registered first, so every later route sees the read body. false keeps
        // uploads from being written to files.
        router.route().handler(BodyHandler.create(false));
    }

    public Router getRouter() {
        return router;
    }
}
