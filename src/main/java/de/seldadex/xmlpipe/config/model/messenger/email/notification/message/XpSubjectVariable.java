/*
 * Lists the message variables allowed in a subject and converts between each constant and its
 * stored camel-case name.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import java.util.Arrays;

/**
 * The message variables a notification subject can hold, with the name they are stored under.
 */
public enum XpSubjectVariable {
    MESSAGE_ID("messageId"),
    EVENT_ID("eventId"),
    EVENT_NAME("eventName"),
    EVENT_TEXT("eventText"),
    TIMESTAMP("timestamp");

    private final String xmlName;

    XpSubjectVariable(String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return xmlName;
    }

    public static XpSubjectVariable ofXmlName(String xmlName) {
        // An exact, case-sensitive match, unlike the mail protocol lookups. For example, eventId
        // gives EVENT_ID, but EventId throws IllegalArgumentException, and so does null.
        return Arrays.stream(values()).filter(v -> v.xmlName.equals(xmlName)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown subject variable " + xmlName));
    }
}
