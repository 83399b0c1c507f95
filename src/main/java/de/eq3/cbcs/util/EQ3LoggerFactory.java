package de.eq3.cbcs.util;

import de.eq3.cbcs.util.logging.slf4j.log4j2.Slf4jLog4j2LoggerFactory;
import de.eq3.lib.util.dynamics.GenericFactory;

/**
 * Hands out loggers through the logging factory in use; setLoggingFactory changes it for the
 * loggers created later.
 */
public abstract class EQ3LoggerFactory {

    /**
     * A logger keeps the factory that made it, so a new factory applies only to later getLogger
     * calls.
     */
    private static EQ3LoggerFactory factory = new Slf4jLog4j2LoggerFactory();

    public static IEQ3Logger getLogger(Class<?> clazz) {
        return factory.createLogger(clazz);
    }

    /**
     * className must name an EQ3LoggerFactory subclass, or the cast throws ClassCastException.
     */
    public static void setLoggingFactory(String className) throws ClassNotFoundException {
        factory = (EQ3LoggerFactory) GenericFactory.createInstance(Class.forName(className));
    }

    protected abstract IEQ3Logger createLogger(Class<?> clazz);
}
