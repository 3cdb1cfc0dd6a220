package de.callalor.xmlpipe.rest.message;

/**
 * The files of a message that can be viewed.
 */
public enum MessageArtifact {
    /** The back-end envelope, xp_backendmessage.xml. */
    BACKEND_ENVELOPE,
    /** The packaging envelope, packaging_envelope.xml (ebXML 2.0, AS4) or headers.txt. */
    PACKAGING_ENVELOPE,
    /** The payload as stored. */
    RAW_PAYLOAD,
    /** The XML payload rendered as HTML. */
    HTML_RENDERED_PAYLOAD
}
