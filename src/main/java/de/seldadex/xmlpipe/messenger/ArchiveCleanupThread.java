/*
 * Runs as a CleanupThread and, on each scheduled run, removes whole day folders from the archive
 * and from the failed-message archive. The cutoff day comes from the reference clock and the file
 * age in the settings. Each directory whose name parses as an ISO date before the cutoff is
 * deleted bottom-up with deleteTree, which the archiver also uses. Cleanup counts as switched off
 * when the settings can't be read.
 */
package de.seldadex.xmlpipe.messenger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * Deletes archived message folders older than the file age of the settings, when file deletion is
 * on. The archive keeps messages in day folders ({@code <archive>/<yyyy-MM-dd>/<database id>}, see
 * {@link Archiver}); a day folder goes with all its messages once the whole day is older.
 */
public class ArchiveCleanupThread extends CleanupThread {

    private static final Logger LOG = LogManager.getLogger("Messenger.ArchiveCleanupThread");

    private final IFolders folders;

    public ArchiveCleanupThread(ApplicationEventPublisher applicationEventPublisher, IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask, IFolders folders) {
        super(applicationEventPublisher, messengerConfig, referenceDateTask, "ArchiveCleanup");
        this.folders = folders;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    @Override
    protected void doCleanup() {
        try {
            LocalDate today = Instant.ofEpochMilli(getReferenceDateTask().getReferenceCurrentTimeMillis())
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            // Example: today is day 10 and the file age is 3, so day 7 is the oldest kept and day
            // 6 and earlier are deleted.
            LocalDate oldestKept = today.minusDays(getMessengerConfig().getFileMaxAge());
            int deleted = deleteDaysBefore(folders.getArchiveFolder(), oldestKept)
                    + deleteDaysBefore(folders.getArchiveFailedFolder(), oldestKept);
            LOG.info("Deleted " + deleted + " archived message folders older than " + oldestKept);
        } catch (JAXBException | IOException e) {
            LOG.error("An Error happend while cleaning up the archive", e);
        }
    }

    private int deleteDaysBefore(File archive, LocalDate oldestKept) throws IOException {
        int deleted = 0;
        File[] days = archive.listFiles(File::isDirectory);
        // listFiles gives null when the archive folder does not exist or cannot be read.
        if (days == null) {
            return 0;
        }
        for (File day : days) {
            LocalDate date;
            try {
                date = LocalDate.parse(day.getName());
            } catch (DateTimeParseException e) {
                // Folders whose name is not a yyyy-MM-dd date are left alone.
                continue;
            }
            if (date.isBefore(oldestKept)) {
                String[] messages = day.list();
                // Counts the entries of the day folder, each a message folder, before they are
                // removed.
                deleted += messages == null ? 0 : messages.length;
                deleteTree(day.toPath());
            }
        }
        return deleted;
    }

    static void deleteTree(Path root) throws IOException {
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse path order visits children before their parent, so every directory is
            // already empty when Files.delete reaches it.
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }

    @Override
    protected boolean isCleanupEnabled() {
        try {
            return getMessengerConfig().isDeleteFiles();
        } catch (JAXBException e) {
            return false;
        }
    }

    @Override
    public String getServiceName() {
        return "ArchiveCleanupThread";
    }
}
