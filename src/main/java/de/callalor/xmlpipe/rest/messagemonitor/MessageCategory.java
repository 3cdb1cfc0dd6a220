/*
 * Enumerates the three kinds of message that a monitor filter can select by.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

/**
 * The kind of a message: a signal of the messenger itself, or a business message sent as test or
 * in production.
 */
public enum MessageCategory {
    SIGNAL,
    TEST,
    PRODUCTION
}
