package de.seldadex.xmlpipe.message;

import java.io.File;

/**
 * Builds a message's back-end envelope: the XML that tells a back end who sent which message.
 */
public interface IBackEndMessageConverter {

    /** The name of the envelope file in a message folder. */
    String FILE_NAME = "xp_backendmessage.xml";

    /** The envelope of the message as XML. */
    byte[] toBackEndMessage(XpMessage message) throws BackEndMessageException;

    /** Writes the envelope as {@value #FILE_NAME} into the folder and returns the file. */
    File writeBackEndMessage(XpMessage message, File folder) throws BackEndMessageException;
}
