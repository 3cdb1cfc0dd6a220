/*
 * Copies a message's payload and attachments by name from its stored message folder, which may lie
 * inside an archive, into a target folder, then rewrites the message to reference the copies.
 * copyMessageDataToFolder picks the files, and copy looks each one up through IMessages and
 * streams it out with TrueZIP.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Copies message files out of their stored (possibly archived) message folder.
 */
@Component
public class FileService implements IFileService {

    private final IMessages messages;

    public FileService(IMessages messages) {
        this.messages = messages;
    }

    @Override
    public void copyMessageDataToFolder(XpMessage message, MessageInfo info, File targetFolder) throws IOException {
        Files.createDirectories(targetFolder.toPath());
        // The current content reference wins over the stored payload file, but only its name is
        // used and the file is read from the message folder; with neither, no payload is copied
        // and the reference stays unchanged.
        File payload = message.getCurrentContentReference() != null ? message.getCurrentContentReference() : info.getPayloadFile();
        if (payload != null) {
            message.setCurrentContentReference(copy(info.getMessageFolder(), payload.getName(), targetFolder));
        }
        List<File> attachments = new ArrayList<>();
        for (File attachment : message.getAttachments()) {
            attachments.add(copy(info.getMessageFolder(), attachment.getName(), targetFolder));
        }
        // Attachments are replaced by their copies in the same order; a file of the same name
        // already in the target is overwritten.
        message.setAttachments(attachments);
    }

    private File copy(File sourceFolder, String name, File targetFolder) throws IOException {
        File source = messages.findFile(sourceFolder, name);
        File target = new File(targetFolder, name);
        try (InputStream in = new TFileInputStream(source)) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Unmounting the top-level archive in finally releases TrueZIP's hold on it even when
            // the copy fails.
            if (source instanceof TFile && ((TFile) source).getTopLevelArchive() != null) {
                TVFS.umount(((TFile) source).getTopLevelArchive());
            }
        }
        return target;
    }
}
