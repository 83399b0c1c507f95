package de.eq3.cbcs.util;

/**
 * Logger of the project. Messages take {} placeholders; a trailing Throwable is logged as one.
 */
public interface IEQ3Logger {

    void trace(String message, Object... args);

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    /**
     * Lets callers skip building costly arguments while trace is off.
     */
    boolean isTraceEnabled();
}
