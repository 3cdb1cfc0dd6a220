/*
 * Holds static string checks and cannot be instantiated; isNotBlank tests null first, so null, ""
 * and "  " all give false.
 */
package de.seldadex.xmlpipe.adapter.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text is neither null, empty nor whitespace only.
     */
    public static boolean isNotBlank(String text) {
        return text != null && !text.isBlank();
    }
}
