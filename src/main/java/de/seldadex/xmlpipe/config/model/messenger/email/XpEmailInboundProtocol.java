/*
 * Lists the protocols for fetching mail and converts between each constant and its stored
 * lowercase name.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import java.util.Arrays;

/**
 * Protocols for reading inbound mail.
 */
public enum XpEmailInboundProtocol {
    IMAP("imap"),
    IMAPS("imaps"),
    POP3("pop3"),
    POP3S("pop3s");

    private final String xmlName;

    XpEmailInboundProtocol(String xmlName) {
        this.xmlName = xmlName;
    }

    /** The name the setting is stored under. */
    public String getXmlName() {
        return xmlName;
    }

    public static XpEmailInboundProtocol ofXmlName(String xmlName) {
        // The match ignores case, so IMAPS and imaps both give IMAPS. An unknown name throws
        // IllegalArgumentException, and so does null, since equalsIgnoreCase returns false for it.
        return Arrays.stream(values()).filter(v -> v.xmlName.equalsIgnoreCase(xmlName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown protocol " + xmlName));
    }
}
