/*
 * The one thing every access point must supply: its id.
 */
package de.eq3.cbcs.devicemanagement;

public interface IAccessPoint {

    String getID();
}
