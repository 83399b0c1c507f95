// Stands in for the OSGi framework's bundle context (an interface there), which HMServer news up
// without an OSGi framework.
package org.osgi.framework;

/**
 * No methods, unlike the OSGi interface.
 */
public class BundleContext {

    public BundleContext() {
    }
}
