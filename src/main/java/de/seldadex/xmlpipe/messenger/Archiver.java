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
 * Archives message folders as {@code <archive>/<yyyy-MM-dd>/<database id>} (the day by the
 * reference clock); {@link ArchiveCleanupThread} deletes the day folders once they are too old.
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
            File source = messageFolder(messageDataId);
            if (source == null || !source.isDirectory()) {
                LOG.warn("[{}] no message folder to archive: {}", messageDataId, source);
                return;
            }
            LocalDate day = Instant.ofEpochMilli(referenceDateTask.getReferenceCurrentTimeMillis())
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            File base = failed ? folders.getArchiveFailedFolder() : folders.getArchiveFolder();
            Path target = new File(new File(base, day.toString()), String.valueOf(messageDataId)).toPath();
            if (Files.exists(target)) {
                // archived before (e.g. delivered again after a re-route): the newer files replace it
                ArchiveCleanupThread.deleteTree(target);
            }
            Files.createDirectories(target.getParent());
            move(source.toPath(), target);
            fileRefDAO.updateMessageFolder(messageDataId, target.toFile());
            LOG.debug("[{}] archived to {}", messageDataId, target);
        } catch (Exception e) {
            LOG.error("[" + messageDataId + "] could not archive the message files", e);
        }
    }

    private File messageFolder(long messageDataId) {
        try (Session session = hibernateSessionFactory.createNewSession()) {
            Message message = session.get(Message.class, messageDataId);
            return message == null || message.getFolder() == null ? null
                    : folders.convertStringToFolder(message.getFolder());
        }
    }

    private static void move(Path source, Path target) throws IOException {
        try {
            Files.move(source, target);
        } catch (IOException e) {
            // another file system: copy, then delete the source
            try (Stream<Path> paths = Files.walk(source)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Files.copy(path, target.resolve(source.relativize(path).toString()),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            }
            ArchiveCleanupThread.deleteTree(source);
        }
    }
}
