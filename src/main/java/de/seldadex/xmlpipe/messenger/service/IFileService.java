package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.File;
import java.io.IOException;

/**
 * Copies message files between the messenger's folders.
 */
public interface IFileService {

    /**
     * Copies the payload and the attachments of the message from its stored folder (plain or
     * archived) into the target folder and points the message at the copies.
     */
    void copyMessageDataToFolder(XpMessage message, MessageInfo info, File targetFolder) throws IOException;
}
