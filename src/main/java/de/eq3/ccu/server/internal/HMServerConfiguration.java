/*
 * Loads a properties file once, at construction, and exposes each setting through a getter that
 * reads one key with surrounding whitespace trimmed. A file that cannot be read leaves the
 * properties empty, so every string getter then returns null and the port getter throws.
 * MeasurementOptions groups the three measurement paths, read at each call.
 */
package de.eq3.ccu.server.internal;

import de.eq3.cbcs.util.core.ServiceProperties;
import de.eq3.lib.util.Eq3Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The HMServer's configuration, one property a getter. The no-argument constructor reads the
 * standard file; a file that cannot be read is logged.
 */
public class HMServerConfiguration {

    private static final Eq3Logger log = new Eq3Logger(HMServerConfiguration.class);

    private final Properties properties = new Properties();

    public HMServerConfiguration() {
        this(ServiceProperties.STANDARD_FILE);
    }

    public HMServerConfiguration(String path) {
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            // Not rethrown, so construction succeeds even without a file.
            log.info("Configuration {} not read: {}", path, e.getMessage());
        }
    }

    private String get(String key) {
        String value = properties.getProperty(key);
        // Trimming removes stray blanks: "8080 " becomes "8080". A key that is absent stays null.
        return value == null ? null : value.trim();
    }

    public String getRegaIp() {
        return get("regaIp");
    }

    public String getAccessPointMigrationVersionLimit() {
        return get("apMigrationVersionLimit");
    }

    public String getRedirectStdOutStdErrToLogger() {
        return get("redirectStdOutStdErrToLogger");
    }

    /** Host and port under which the interfaces and ReGa reach this server. */
    public String getHmServerUrl() {
        return get("hmServerUrl");
    }

    public int getHmServerPort() {
        // Throws NumberFormatException when the key is missing, since parseInt(null) fails, or
        // when the value is not a decimal int.
        return Integer.parseInt(get("hmServerPort"));
    }

    public String getInterfacesListPath() {
        return get("interfacesListPath");
    }

    public String getGroupDefinitionFilePath() {
        return get("groupDefinitionFilePath");
    }

    public String getGroupStorageFilePath() {
        return get("groupStorageFilePath");
    }

    /** The file that names the ReGa clients registered through init. */
    public String getVirtualDeviceHandlerFilePath() {
        return get("virtualDeviceHandlerFilePath");
    }

    public String getStartedFilePath() {
        return get("startedFilePath");
    }

    public String getPageTemplatePath() {
        return get("pageTemplatePath");
    }

    public String getESHLightSmarthomeUserdata() {
        return get("eshLightSmarthomeUserdata");
    }

    /**
     * Builds a new object on each call; any of the three paths may be null.
     */
    public MeasurementOptions getMeasurementOptions() {
        return new MeasurementOptions(get("measurementDatabasePath"), get("measurementDiagramConfigPath"),
                get("measurementDiagramTemplatePath"));
    }

    /** The three paths of the measurement. */
    public static class MeasurementOptions {

        private final String filePathDatabase;
        private final String filePathDiagramConfig;
        private final String filePathDiagramTemplate;

        /**
         * Package-private, so only code in this package creates one.
         */
        MeasurementOptions(String filePathDatabase, String filePathDiagramConfig, String filePathDiagramTemplate) {
            this.filePathDatabase = filePathDatabase;
            this.filePathDiagramConfig = filePathDiagramConfig;
            this.filePathDiagramTemplate = filePathDiagramTemplate;
        }

        public String getFilePathDatabase() {
            return filePathDatabase;
        }

        public String getFilePathDiagramConfig() {
            return filePathDiagramConfig;
        }

        public String getFilePathDiagramTemplate() {
            return filePathDiagramTemplate;
        }
    }
}
