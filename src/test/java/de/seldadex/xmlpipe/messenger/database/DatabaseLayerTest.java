/*
 * Checks the database layer through a started application on a random web port. It covers the
 * health endpoint, the file reference DAO, a second session factory opened on the same database,
 * and the health answer once the database is down. The tests are ordered with @Order because the
 * last one shuts the database down, and no database test could pass after it. Rows are written
 * straight through Hibernate sessions from the shared session factory.
 */
package de.seldadex.xmlpipe.messenger.database;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseLayerTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private IHibernateSessionFactory sessionFactory;

    @Autowired
    private IFileRefDAO fileRefDAO;

    @Autowired
    private IMessengerConfig messengerConfig;

    /**
     * Saves a bare inbound message with status 1 in its own transaction and returns the id
     * Hibernate generated on save.
     */
    private long saveMessage(String messageId) {
        try (Session session = sessionFactory.createNewSession()) {
            Transaction trans = session.beginTransaction();
            Message message = new Message();
            message.setMessageId(messageId);
            message.setInbound(1);
            message.setStatus(1);
            session.save(message);
            trans.commit();
            return message.getId();
        }
    }

    @Test
    @Order(1)
    void healthListsTheDatabaseAsOkAndTheDatabaseLivesInTheHome() {
        ResponseEntity<String> response = rest.getForEntity("/health", String.class);

        assertThat(response.getStatusCodeValue()).isEqualTo(200);
        // Matches the JSON entry for the database component literally, so key order and spacing in
        // the health body matter.
        assertThat(response.getBody()).contains("\"component\":\"database\",\"ok\":true");
        // The database files live under the home, in a folder named database.
        assertThat(home.resolve("home/database")).isDirectory();
        try (Session session = sessionFactory.createNewSession()) {
            // The start has filled the log message table; the row with id 514 is checked for its
            // type.
            assertThat(session.get(LogMessage.class, 514).getType()).isEqualTo(2);
        }
    }

    @Test
    @Order(2)
    void fileReferencesFollowTheMessageAndAreDeletedWithIt() throws Exception {
        long id = saveMessage("MID-file-ref@test");
        File folder = home.resolve("home/archive/1").toFile();

        // Setting the folder stores its absolute path on the message row.
        fileRefDAO.updateMessageFolder(id, folder);
        fileRefDAO.updateMessageFileReference(id, "payload.xml");
        // The second reference replaces the first, so one file reference remains, carrying the
        // newer name.
        fileRefDAO.updateMessageFileReference(id, "renamed.xml");

        try (Session session = sessionFactory.createNewSession()) {
            Message message = session.get(Message.class, id);
            assertThat(message.getFolder()).isEqualTo(folder.getAbsolutePath());
            assertThat(message.getFileRefs()).extracting(FileRef::getFileName).containsExactly("renamed.xml");
            Transaction trans = session.beginTransaction();
            // deleteFromFileRef runs in the caller's session and transaction and returns the
            // number of deleted rows.
            assertThat(fileRefDAO.deleteFromFileRef(id, session)).isEqualTo(1);
            trans.commit();
        }
    }

    @Test
    @Order(3)
    void aSecondStartOnTheSameDatabaseKeepsItsRows() throws Exception {
        long id = saveMessage("MID-restart@test");

        // A second HibernateSessionFactory built from the same config opens the existing database
        // without clearing it, so the row saved through the first factory is found.
        HibernateSessionFactory restarted = new HibernateSessionFactory(messengerConfig);
        try (Session session = restarted.createNewSession()) {
            assertThat(session.get(Message.class, id).getMessageId()).isEqualTo("MID-restart@test");
        }
    }

    @Test
    @Order(4)
    void healthAnswers500WhenTheDatabaseCannotBeReached() throws Exception {
        // Executes SHUTDOWN on a pooled connection, which stops the database for every connection;
        // this is why the test is ordered last.
        try (Connection connection = ConnectionPool.getDataSource().getConnection();
                Statement statement = connection.createStatement()) {
            statement.execute("SHUTDOWN");
        }

        ResponseEntity<String> response = rest.getForEntity("/health", String.class);

        // The health endpoint still answers, with status 500 and a body that lists the database
        // component with ok false.
        assertThat(response.getStatusCodeValue()).isEqualTo(500);
        assertThat(response.getBody()).contains("\"component\":\"database\",\"ok\":false");
    }
}
