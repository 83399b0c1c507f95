package de.eq3.cbcs.util.core;

import java.util.HexFormat;

public final class ByteArrayUtils {

    private ByteArrayUtils() {
    }

    /** Upper-case hex of the bytes; null gives null. */
    public static String getHexString(byte[] bytes) {
        return bytes == null ? null : HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /**
     * Unlike getHexString, null throws here, and so does an odd length or a character that is not
     * hex.
     */
    public static byte[] getBytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
