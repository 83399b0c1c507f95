/*
 * Keeps one static Properties set shared by the whole process. init loads a file into it, and the
 * getters read a key with a fallback and trim the result. Loading twice merges the files, and keys
 * from the later file override those of the earlier one.
 */
package de.eq3.cbcs.util.core;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The service's properties, read once from a properties file.
 */
public final class ServiceProperties {

    /** The standard file, in the working folder. */
    public static final String STANDARD_FILE = "HMServer.conf";

    private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(ServiceProperties.class);

    private static final Properties properties = new Properties();
    private static boolean initialized = false;

    private ServiceProperties() {
    }

    /**
     * A missing file throws FileNotFoundException, an IOException, before any key changes.
     */
    public static synchronized void init(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        // Set only after a successful load, because a failed read throws before this line.
        initialized = true;
    }

    /** Reads the standard file; a missing one is logged and leaves the defaults. */
    public static synchronized void init() {
        try {
            init(STANDARD_FILE);
        } catch (IOException e) {
            log.warn("Service properties {} not read: {}", STANDARD_FILE, e.getMessage());
            // Marks the class initialized even on failure, so isInitialized means a load was
            // attempted, not that a file was read.
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String get(String key, String defaultValue) {
        // The default is trimmed too, and a null default for a missing key throws
        // NullPointerException.
        return properties.getProperty(key, defaultValue).trim();
    }

    public static boolean getBool(String key, boolean defaultValue) {
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    public static int getInt(String key, int defaultValue) {
        // A value such as "12a" throws NumberFormatException, while getBool returns false for
        // anything but "true" in any case.
        return Integer.parseInt(get(key, String.valueOf(defaultValue)));
    }
}
