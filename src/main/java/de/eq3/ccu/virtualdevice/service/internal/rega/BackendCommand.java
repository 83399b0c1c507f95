package de.eq3.ccu.virtualdevice.service.internal.rega;

import io.vertx.core.json.JsonObject;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Work on one ReGa client that {@link BackendWorker} runs; its outcome goes into the status queue.
 */
public abstract class BackendCommand implements Runnable {

    protected final IRegaClient regaClient;
    protected final String interfaceId;
    /**
     * The worker offers one status per command into this queue. interfaceId is copied into the
     * status so the waiter can tell which command it is.
     */
    final LinkedBlockingQueue<JsonObject> statusQueue;

    public BackendCommand(IRegaClient regaClient, String interfaceId, LinkedBlockingQueue<JsonObject> statusQueue) {
        this.regaClient = regaClient;
        this.interfaceId = interfaceId;
        this.statusQueue = statusQueue;
    }
}
