package de.seldadex.xmlpipe.messenger;

/**
 * Moves the files of a processed message from its work folder into the archive.
 */
public interface IArchiver {

    /**
     * Moves the message folder into the archive folder, or into the archive folder of failed
     * messages when {@code failed} is true, and stores the new folder of the message. A failure is
     * only logged.
     */
    void moveMessageFiles(long messageDataId, boolean failed);
}
