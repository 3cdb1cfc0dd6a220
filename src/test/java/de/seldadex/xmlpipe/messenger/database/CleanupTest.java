/*
 * Drives the two cleanup jobs of a started application against a temporary home and checks what
 * they remove. The database test stores messages of chosen ages directly through Hibernate
 * sessions, each with a queue row, a file reference and a log line. It runs the database cleanup
 * once and counts the four kinds of rows for each message. The archive test creates dated folders
 * under the archive, moves the cleanup time a few seconds ahead and polls until the job has run.
 * Both tests change the shared MessengerConfig bean, so their settings stay in force for later
 * tests in the same context.
 */
package de.seldadex.xmlpipe.messenger.database;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;

import org.hibernate.Session;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupThread;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;

/**
 * The cleanups of the running application: the database cleanup deletes messages older than the
 * maximum age with their rows, the archive cleanup archived messages older than the file age, at
 * the cleanup time of the settings.
 */
@SpringBootTest(classes = MessengerApplication.class)
class CleanupTest {

    /**
     * Milliseconds in one day, 24 × 60 × 60 × 1000, used to back-date message times.
     */
    private static final long DAY = 86_400_000L;

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        // Points the application home into the JUnit temporary folder before the context starts,
        // so the database and archive of each run begin empty.
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private DBCleanupThread dbCleanupThread;
    @Autowired
    private IHibernateSessionFactory sessionFactory;
    @Autowired
    private IMessengerLog messengerLog;
    @Autowired
    private MessengerConfig messengerConfig;
    @Autowired
    private ArchiveCleanupThread archiveCleanupThread;
    @Autowired
    private IFolders folders;

    @Test
    void aMessageOlderThanTheMaximumAgeGoesWithItsRowsAndANewerOneStays() {
        // With a maximum age of 30 days, the message 40 days back is past the limit and the one 20
        // days back is within it.
        messengerConfig.setDatabaseMaxAge(30);
        long old = message(System.currentTimeMillis() - 40 * DAY);
        long recent = message(System.currentTimeMillis() - 20 * DAY);

        dbCleanupThread.doCleanup();

        // The four counts are message, inbound queue, file reference and log rows, in the order
        // rows() returns them; all must be zero for the old message, so the cleanup also removes
        // the dependent rows.
        assertThat(rows(old)).containsExactly(0L, 0L, 0L, 0L);
        assertThat(rows(recent)).containsExactly(1L, 1L, 1L, 1L);
    }

    @Test
    void theArchiveCleanupRunsAtTheChangedCleanupTimeAndDeletesDaysOlderThanTheFileAge() throws Exception {
        Path archive = folders.getArchiveFolder().toPath();
        // LocalDate.toString gives the ISO form yyyy-MM-dd, so each message folder sits under a
        // day folder named by its date, for example the date 40 days before today followed by /7.
        Path old = Files.createDirectories(archive.resolve(LocalDate.now().minusDays(40) + "/7"));
        Path recent = Files.createDirectories(archive.resolve(LocalDate.now().minusDays(20) + "/8"));
        messengerConfig.setDeleteFiles(true);
        messengerConfig.setFileMaxAge(30);
        // Two seconds ahead, cut to whole seconds so the string has the HH:mm:ss form; onChange
        // then reschedules the archive job for that time.
        messengerConfig.setDatabaseCleanUpTime(LocalTime.now().plusSeconds(2).withNano(0).toString());

        archiveCleanupThread.onChange();

        long end = System.currentTimeMillis() + 10_000;
        // Polls every 100 ms for up to 10 seconds, because the cleanup runs on its own thread; the
        // whole day folder, not only the message folder, has to vanish.
        while (Files.exists(old.getParent()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertThat(old.getParent()).doesNotExist();
        assertThat(recent).exists();
    }

    /** A queued inbound message with a log line and a file reference. */
    private long message(long time) {
        long id;
        // Message, file reference and queue row are saved in one transaction; the generated id is
        // read right after save so the queue row can share it.
        try (Session session = sessionFactory.createNewSession()) {
            session.beginTransaction();
            Message message = new Message();
            // Putting the time into the message ID keeps the IDs of the two messages in a test
            // distinct.
            message.setMessageId("mid-" + time + "@test");
            message.setInbound(1);
            message.setStatus(2);
            message.setAdapterId("erp");
            message.setMessageTime(time);
            session.save(message);
            id = message.getId();
            FileRef fileRef = new FileRef();
            fileRef.setMessage(message);
            fileRef.setFileName("order.xml");
            session.save(fileRef);
            InboundQueue row = new InboundQueue(id, message);
            row.setAdapterId("erp");
            session.save(row);
            session.getTransaction().commit();
        }
        // The log line is written through the application's own log writer after the commit, so it
        // refers to a committed message.
        messengerLog.log2db(6, id, "erp");
        return id;
    }

    /** Message, queue, file reference and log rows of the message. */
    private long[] rows(long id) {
        try (Session session = sessionFactory.createNewSession()) {
            return new long[] { count(session, Message.class, "id", id), count(session, InboundQueue.class, "id", id),
                    count(session, FileRef.class, "message.id", id), count(session, MessageLog.class, "messageID", id) };
        }
    }

    private static long count(Session session, Class<?> entity, String property, long id) {
        // Builds an HQL count over the entity's class name and a property path, for example
        // message.id for FileRef, bound to the positional parameter ?0; uniqueResult yields the
        // single count.
        return session.createQuery("select count(*) from " + entity.getName() + " e where e." + property + "=?0", Long.class)
                .setParameter(0, id).uniqueResult();
    }
}
