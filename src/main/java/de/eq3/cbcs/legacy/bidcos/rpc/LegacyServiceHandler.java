/*
 * Routes backend notifications to waiting callers. The constructor subscribes to the event bus
 * address for caller "legacy", and each notification is offered to the ShareableResponseQueue
 * stored under its "request.id". A caller must take an id from getNextRequestID and put its queue
 * in the map before its request goes out; a notification whose id has no queue is only logged at
 * debug level and then lost.
 */
package de.eq3.cbcs.legacy.bidcos.rpc;

import de.eq3.cbcs.legacy.bidcos.rpc.internal.ShareableResponseQueue;
import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;
import de.eq3.cbcs.util.core.ServiceProperties;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.LocalMap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the legacy service calls: hands each backend notification for caller "legacy" to the
 * queue waiting under its request id.
 */
public class LegacyServiceHandler {

    private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(LegacyServiceHandler.class);

    /**
     * Static, so ids stay unique across all handler instances; the first id handed out is 1.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger();

    protected final Vertx vertx;

    protected final LocalMap<Integer, ShareableResponseQueue> queueMap;

    /** Seconds to wait for the backend's answer. */
    protected final int responseTimeout;

    public LegacyServiceHandler(Vertx vertx) {
        this.vertx = vertx;
        queueMap = vertx.sharedData().getLocalMap("legacy.response.queue");
        responseTimeout = ServiceProperties.getInt("Legacy.Response.Timeout", 30);
        vertx.eventBus().<JsonObject>consumer("backend.notification.legacy", message -> handleNotification(message.body()));
    }

    protected int getNextRequestID() {
        return requestCounter.incrementAndGet();
    }

    private void handleNotification(JsonObject notification) {
        Integer requestId = notification.getInteger("request.id");
        ShareableResponseQueue queue = queueMap.get(requestId);
        // An id with no queue in the first map is also looked up in
        // "legacy.service.response.queue".
        if (queue == null) {
            queue = vertx.sharedData().<Integer, ShareableResponseQueue>getLocalMap("legacy.service.response.queue").get(requestId);
        }
        if (queue == null) {
            log.debug("No one waits for the answer to request {}", requestId);
        } else {
            queue.offer(notification);
        }
    }
}
