package de.eq3.ccu.virtualdevice.service.internal.rega;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.MessageCodec;
import io.vertx.core.json.JsonObject;

/**
 * Runs the {@link BackendCommand}s sent to {@link #ADDRESS} (local only, codec {@link #CODEC}) one
 * at a time and puts {@code {interfaceId, success[, error]}} into each command's status queue.
 */
public class BackendWorker extends AbstractVerticle {

    public static final String ADDRESS = "backend.worker";
    public static final String CODEC = "backend.command";

    @Override
    public void start() {
        // Vert.x refuses to register the same codec name twice, so this verticle can be started
        // only once per Vert.x instance.
        vertx.eventBus().registerCodec(new LocalCodec());
        // The command runs inside this handler, so a slow ReGa call delays every command queued
        // behind it.
        vertx.eventBus().<BackendCommand>localConsumer(ADDRESS, message -> {
            BackendCommand command = message.body();
            JsonObject status = new JsonObject().put("interfaceId", command.interfaceId);
            try {
                command.run();
                status.put("success", true);
            } catch (RuntimeException e) {
                status.put("success", false).put("error", String.valueOf(e.getMessage()));
            }
            // The outcome goes into the command's own queue rather than a bus reply, so the sender
            // reads it from there.
            command.statusQueue.offer(status);
        });
    }

    private static class LocalCodec implements MessageCodec<BackendCommand, BackendCommand> {

        @Override
        public void encodeToWire(Buffer buffer, BackendCommand command) {
            throw new UnsupportedOperationException(CODEC + " is local only");
        }

        @Override
        public BackendCommand decodeFromWire(int pos, Buffer buffer) {
            throw new UnsupportedOperationException(CODEC + " is local only");
        }

        @Override
        public BackendCommand transform(BackendCommand command) {
            // Local delivery passes the same object through, so the sender and the worker share
            // the command and its status queue.
            return command;
        }

        @Override
        public String name() {
            return CODEC;
        }

        @Override
        public byte systemCodecID() {
            // -1 marks a user codec, which Vert.x expects from codecs that are not built in.
            return -1;
        }
    }
}
