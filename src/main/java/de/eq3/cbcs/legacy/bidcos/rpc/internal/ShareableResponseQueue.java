package de.eq3.cbcs.legacy.bidcos.rpc.internal;

import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

import java.util.concurrent.LinkedBlockingQueue;

/** The queue a legacy call waits on for the backend's answer. */
public class ShareableResponseQueue extends LinkedBlockingQueue<JsonObject> implements Shareable {

    /**
     * Being Shareable lets the queue live in a Vert.x local map, so the waiter and the
     * notification handler share one instance.
     */
    private static final long serialVersionUID = 1L;
}
