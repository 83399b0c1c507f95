package de.eq3.cbcs.legacy.communication.rpc.util;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class IOHelper {

    private IOHelper() {
    }

    /** Closes the reader, ignoring a failure. */
    public static void safeClose(XMLStreamReader reader) {
        // Only XMLStreamException is swallowed; a null reader still throws.
        try {
            reader.close();
        } catch (XMLStreamException e) {
            // nothing left to do
        }
    }
}
