/*
 * Lists the protocols for sending mail and converts between each constant and its stored lowercase
 * name.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import java.util.Arrays;

/**
 * Protocols for sending mail.
 */
public enum XpEmailOutboundProtocol {
    SMTP("smtp"),
    SMTPS("smtps");

    private final String xmlName;

    XpEmailOutboundProtocol(String xmlName) {
        this.xmlName = xmlName;
    }

    /** The name the setting is stored under. */
    public String getXmlName() {
        return xmlName;
    }

    public static XpEmailOutboundProtocol ofXmlName(String xmlName) {
        // The match ignores case, so SMTPS and smtps both give SMTPS. An unknown name or null
        // throws IllegalArgumentException.
        return Arrays.stream(values()).filter(v -> v.xmlName.equalsIgnoreCase(xmlName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown protocol " + xmlName));
    }
}
