package de.eq3.vertx.manager.management;

/**
 * A staged verticle could not be deployed.
 */
public class VertxDeploymentException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps the failure, timeout or interruption from performDeployments.
     */
    public VertxDeploymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
