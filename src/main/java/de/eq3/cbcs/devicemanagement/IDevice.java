/*
 * A device reports the access point it is reached through.
 */
package de.eq3.cbcs.devicemanagement;

public interface IDevice {

    IAccessPoint getAccessPoint();
}
