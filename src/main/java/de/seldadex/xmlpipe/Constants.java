/*
 * Supplies the name the messenger uses as its User-Agent.
 */
package de.seldadex.xmlpipe;

/**
 * Constants of the messenger.
 */
public final class Constants {

    private static final String HTTP_XP_NAME = "XmlPipe-Messenger";

    private Constants() {
    }

    /**
     * The name the messenger gives itself in HTTP requests (the User-Agent), with its version when
     * the jar names one.
     */
    public static String getHTTP_XP_NAME() {
        // Null when the jar manifest has no Implementation-Version or the classes run unpacked; in
        // that case the bare name is used, without a slash.
        String version = Constants.class.getPackage().getImplementationVersion();
        return version == null ? HTTP_XP_NAME : HTTP_XP_NAME + "/" + version;
    }
}
