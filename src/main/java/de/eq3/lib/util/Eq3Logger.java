package de.eq3.lib.util;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

/**
 * The logger under the name the HMServer parts use; it hands on to an {@link IEQ3Logger}.
 */
public class Eq3Logger {

    private final IEQ3Logger logger;

    /**
     * Each class gets its logger by its class, as every caller here passes its own.
     */
    public Eq3Logger(Class<?> clazz) {
        logger = EQ3LoggerFactory.getLogger(clazz);
    }

    /**
     * Arguments fill the {} placeholders in order.
     */
    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void debug(String message, Object... args) {
        logger.debug(message, args);
    }
}
