package de.seldadex.xmlpipe;

/**
 * Constants of the messenger that its HTTP clients send.
 */
public final class Constants {

    /** The name the messenger gives itself in HTTP requests (User-Agent) and registry properties. */
    private static final String HTTP_XP_NAME = "xmlpipe-Messenger/1.0";

    private Constants() {
    }

    public static String getHTTP_XP_NAME() {
        return HTTP_XP_NAME;
    }
}
