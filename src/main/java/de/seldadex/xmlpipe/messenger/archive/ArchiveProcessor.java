/*
 * Restores an archived message in two steps. A short Hibernate session loads the message row by
 * database id and copies out its folder string. The folder is then resolved through IFolders, and
 * the serialized XpMessage is read from the backup file there. TFile is used for the path, so a
 * folder inside a ZIP archive is read like a plain one. A failed lookup or read is logged and
 * returned as an empty result instead of being thrown.
 */
package de.seldadex.xmlpipe.messenger.archive;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.Optional;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

/**
 * Reads archived messages: the serialized message ({@code xp-backup.dat}) in the folder the
 * database names for the message, also inside a ZIP archive folder.
 */
@Component
public class ArchiveProcessor {

    public static final String XP_BACKUP_FILE = "xp-backup.dat";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ArchiveProcessor");

    private final IHibernateSessionFactory hibernateSessionFactory;
    private final IFolders folders;

    public ArchiveProcessor(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.folders = folders;
    }

    /**
     * The archived message, or empty when the message, its folder or its backup file is missing or
     * unreadable.
     */
    public Optional<XpMessage> getXpMessageFromArchive(long messageDbId) {
        String folder;
        // The session lives only for the lookup, and only the folder string leaves it, so no lazy
        // field is touched after it closes.
        try (Session session = hibernateSessionFactory.createNewSession()) {
            Message message = session.get(Message.class, messageDbId);
            folder = message == null ? null : message.getFolder();
        } catch (RuntimeException e) {
            LOG.error("[" + messageDbId + "] could not read the message folder", e);
            return Optional.empty();
        }
        // A missing row and a row without a folder both end here, with no log entry.
        if (folder == null) {
            return Optional.empty();
        }
        File backup = new TFile(folders.convertStringToFolder(folder), XP_BACKUP_FILE);
        if (!backup.exists()) {
            LOG.warn("[{}] no {} in the archive", messageDbId, backup);
            return Optional.empty();
        }
        try (TFileInputStream in = new TFileInputStream(backup); ObjectInputStream ois = new ObjectInputStream(in)) {
            // The cast is checked when it runs: a stored object of another class throws
            // ClassCastException, which the catch below also turns into an empty result.
            return Optional.of((XpMessage) ois.readObject());
        } catch (Exception e) {
            LOG.error("[" + messageDbId + "] could not read " + backup, e);
            return Optional.empty();
        }
    }
}
