package de.eq3.vertx.manager.util;

/** Logger category of the external IP addresses. */
public final class IPLogging {

    /**
     * Not instantiable.
     */
    private IPLogging() {
    }
}
