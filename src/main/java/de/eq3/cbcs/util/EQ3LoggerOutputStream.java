/*
 * Buffers written bytes until a newline and then logs the buffered line at the stream's level.
 * Carriage returns are dropped, so CRLF line ends log without a trailing character, and a last
 * line without a newline stays buffered until flush is called.
 */
package de.eq3.cbcs.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Logs each line written to it at its log level.
 */
public class EQ3LoggerOutputStream extends OutputStream {

    public enum LogLevel {
        INFO, ERROR
    }

    private static final IEQ3Logger log = EQ3LoggerFactory.getLogger(EQ3LoggerOutputStream.class);

    private final LogLevel level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public EQ3LoggerOutputStream(LogLevel level) {
        this.level = level;
    }

    @Override
    public synchronized void write(int b) {
        // Writing "ab\r\n" buffers a and b, skips the \r and logs "ab" when the \n arrives.
        if (b == '\n') {
            flush();
        } else if (b != '\r') {
            line.write(b);
        }
    }

    @Override
    public synchronized void flush() {
        // Empty lines, and an explicit flush with nothing buffered, log nothing.
        if (line.size() == 0) {
            return;
        }
        // The whole line is decoded at once with the platform charset, so the bytes of a
        // multi-byte character are joined before decoding.
        String text = line.toString();
        line.reset();
        if (level == LogLevel.ERROR) {
            log.error(text);
        } else {
            log.info(text);
        }
    }
}
