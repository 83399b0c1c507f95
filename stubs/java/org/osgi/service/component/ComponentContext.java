// Stands in for the OSGi declarative services' component context (an interface there), which
// HMServer news up for the ESH bridge without an OSGi framework.
package org.osgi.service.component;

import org.osgi.framework.BundleContext;

public class ComponentContext {

    /**
     * Argument is dropped; OSGi's getBundleContext is absent.
     */
    public ComponentContext(BundleContext bundleContext) {
    }
}
