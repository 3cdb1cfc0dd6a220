/*
 * Moves a processed message's folder into a dated archive tree and records the new location.
 * moveMessageFiles reads the message row in a short-lived session, closed before any file work, to
 * get its folder and message time. It then renames or copies the folder into the normal or failed
 * archive and updates the stored folder through the file reference DAO. Every failure is logged
 * and swallowed, so callers never see an exception.
 */
package de.seldadex.xmlpipe.messenger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.stream.Stream;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;

/**
 * Archives message folders as {@code <archive>/<yyyy-MM-dd>/<database id>} (the day of the
 * message time), so a message archived again joins its earlier files; {@link ArchiveCleanupThread}
 * deletes the day folders once they are too old.
 */
@Service
public class Archiver implements IArchiver {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.Archiver");

    private final IHibernateSessionFactory hibernateSessionFactory;
    private final IFolders folders;
    private final IFileRefDAO fileRefDAO;
    private final IReferenceDateTask referenceDateTask;

    public Archiver(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IFileRefDAO fileRefDAO,
            IReferenceDateTask referenceDateTask) {
        this.hibernateSessionFactory = hibernateSessionFactory;
        this.folders = folders;
        this.fileRefDAO = fileRefDAO;
        this.referenceDateTask = referenceDateTask;
    }

    @Override
    public void moveMessageFiles(long messageDataId, boolean failed) {
        try {
            File source;
            long messageTime;
            try (Session session = hibernateSessionFactory.createNewSession()) {
                Message message = session.get(Message.class, messageDataId);
                // No row or no stored folder gives a null source, which the check below turns into
                // a warning.
                source = message == null || message.getFolder() == null ? null
                        : folders.convertStringToFolder(message.getFolder());
                // Without a message time, the current reference time picks the day folder.
                messageTime = message == null || message.getMessageTime() == null
                        ? referenceDateTask.getReferenceCurrentTimeMillis() : message.getMessageTime();
            }
            if (source == null || !source.isDirectory()) {
                LOG.warn("[{}] no message folder to archive: {}", messageDataId, source);
                return;
            }
            // The day is taken in the system time zone, the same zone the archive cleanup uses to
            // compare days.
            LocalDate day = Instant.ofEpochMilli(messageTime).atZone(ZoneId.systemDefault()).toLocalDate();
            File base = failed ? folders.getArchiveFailedFolder() : folders.getArchiveFolder();
            Path target = new File(new File(base, day.toString()), String.valueOf(messageDataId)).toPath();
            // A folder already at its archive place is not moved, but its location is still stored
            // again.
            if (!source.toPath().equals(target)) {
                Files.createDirectories(target.getParent());
                move(source.toPath(), target);
            }
            fileRefDAO.updateMessageFolder(messageDataId, target.toFile());
            LOG.debug("[{}] archived to {}", messageDataId, target);
        } catch (Exception e) {
            LOG.error("[" + messageDataId + "] could not archive the message files", e);
        }
    }

    /**
     * Renames the folder; into a folder archived before (a message delivered again after a
     * re-route) or across file systems the files are copied, replacing those of the same name, and
     * the source is deleted.
     */
    private static void move(Path source, Path target) throws IOException {
        // Files.move without REPLACE_EXISTING refuses an existing target, so only a fresh target
        // tries the rename; a failed rename falls through to copying.
        if (!Files.exists(target)) {
            try {
                Files.move(source, target);
                return;
            } catch (IOException e) {
                LOG.debug("cannot rename {} to {}, copying: {}", source, target, e.toString());
            }
        }
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk yields the source first and every directory before its contents, so each
            // parent exists before anything is copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    // Files of the same name are overwritten; other files already in the target
                    // stay.
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Runs only after every file is copied; an exception before this point leaves the source
        // intact.
        ArchiveCleanupThread.deleteTree(source);
    }
}
