package de.callalor.xmlpipe.rest.messagemonitor;

/**
 * The status of a message as the message monitor shows it; the stored codes are 3 ok, 4 failed,
 * 6 resolved, 5 archived, 1 in process and 2 in transit.
 */
public enum MessageStatus {
    OK,
    FAILED,
    RESOLVED,
    ARCHIVED,
    IN_PROCESS,
    IN_TRANSIT
}
