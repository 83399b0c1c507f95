/*
 * Adapts slf4j loggers to IEQ3Logger. createLogger looks up the slf4j logger for the class once
 * and returns an anonymous wrapper whose methods pass the message and arguments straight through.
 */
package de.eq3.cbcs.util.logging.slf4j.log4j2;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers that write through slf4j to log4j2.
 */
public class Slf4jLog4j2LoggerFactory extends EQ3LoggerFactory {

    @Override
    protected IEQ3Logger createLogger(Class<?> clazz) {
        // Fetched once per wrapper and captured by it; the wrapper holds no other state.
        final Logger logger = LoggerFactory.getLogger(clazz);
        return new IEQ3Logger() {
            @Override
            public void trace(String message, Object... args) {
                // Passing args as an array selects slf4j's varargs overload, which fills the {}
                // placeholders in order.
                logger.trace(message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                logger.debug(message, args);
            }

            @Override
            public void info(String message, Object... args) {
                logger.info(message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                logger.warn(message, args);
            }

            @Override
            public void error(String message, Object... args) {
                logger.error(message, args);
            }

            @Override
            public boolean isTraceEnabled() {
                return logger.isTraceEnabled();
            }
        };
    }
}
