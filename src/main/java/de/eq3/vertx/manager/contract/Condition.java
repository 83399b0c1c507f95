/*
 * A process-wide registry of condition names that have been fulfilled. fulfilled adds the class
 * name of the object passed in, and isFulfilled checks a name against the set. The set is
 * concurrent, and entries are never removed.
 */
package de.eq3.vertx.manager.contract;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fulfilled conditions: a started verticle fulfils the condition named by its class name.
 */
public final class Condition {

    private static final IEQ3Logger logger = EQ3LoggerFactory.getLogger(Condition.class);
    private static final Set<String> fulfilled = ConcurrentHashMap.newKeySet();

    private Condition() {
    }

    public static void fulfilled(Object verticle) {
        // getName gives the fully qualified class name, which is the string callers must pass to
        // isFulfilled.
        String name = verticle.getClass().getName();
        fulfilled.add(name);
        logger.debug("SYSTEM: condition {} fulfilled", name);
    }

    public static boolean isFulfilled(String name) {
        return fulfilled.contains(name);
    }
}
