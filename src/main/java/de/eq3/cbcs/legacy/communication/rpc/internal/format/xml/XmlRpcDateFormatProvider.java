package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import java.text.SimpleDateFormat;

/**
 * The pattern has no zone, so dates are formatted and parsed in the JVM's default time zone.
 */
public final class XmlRpcDateFormatProvider {

    private XmlRpcDateFormatProvider() {
    }

    /** A new format of XML-RPC dates; SimpleDateFormat is not thread-safe, so each user gets its own. */
    public static SimpleDateFormat getFormat() {
        return new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
    }
}
