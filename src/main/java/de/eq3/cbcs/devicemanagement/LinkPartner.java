/*
 * Empty class: it declares no fields or methods of its own.
 */
package de.eq3.cbcs.devicemanagement;

public class LinkPartner {
}
