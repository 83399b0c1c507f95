/*
 * A process-wide singleton that holds server properties as string pairs in one Properties table.
 * setProperty adds a pair or replaces an existing one.
 */
package de.eq3.lib.util;

import java.util.Properties;

/**
 * Properties of the running server, set at start.
 */
public final class PropertyHolder {

    private static final PropertyHolder instance = new PropertyHolder();

    private final Properties properties = new Properties();

    private PropertyHolder() {
    }

    public static PropertyHolder getInstance() {
        return instance;
    }

    /**
     * An existing key is overwritten. A null key or value makes Properties throw a
     * NullPointerException.
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }
}
