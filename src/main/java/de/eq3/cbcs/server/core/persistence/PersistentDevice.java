/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package de.eq3.cbcs.server.core.persistence;

public class PersistentDevice {
}
