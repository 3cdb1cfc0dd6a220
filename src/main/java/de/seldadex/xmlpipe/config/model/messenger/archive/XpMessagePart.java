/*
 * Lists the message parts the archive settings can select, held as EnumSet elements.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

/**
 * The parts of a message that can be archived.
 */
public enum XpMessagePart {
    PAYLOAD,
    SIGNATURE,
    ATTACHMENT,
    CERTIFICATE,
    BACKEND_ENVELOPE,
    PACKAGING_ENVELOPE
}
