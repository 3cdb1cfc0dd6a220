/*
 * Builds the messenger's single Hibernate SessionFactory in the constructor and opens sessions
 * from it. The constructor turns the messenger configuration into Hibernate properties, registers
 * the seven entity classes and builds the factory, which starts ConnectionPool. It then runs the
 * shipped schema script on a pooled connection to create missing tables. If that fails, the
 * factory is closed before the error propagates. close shuts the factory down when the bean is
 * destroyed.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDBDialect;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * The Hibernate SessionFactory of the messenger database, built from the database settings of the
 * messenger configuration. Its connections come from {@link ConnectionPool}, which Hibernate
 * configures while the factory is built, so {@link ConnectionPool#getDataSource()} is set once this
 * bean exists. Tables of the shipped schema that are missing are created then. The log levels of the
 * settings are applied first, so that the pool logs at the JDBC level from its start.
 */
@Component
@DependsOn("messengerLoggingSystem")
public class HibernateSessionFactory implements IHibernateSessionFactory {

    private static final Logger LOG = LoggerFactory.getLogger(HibernateSessionFactory.class);

    static final String SCHEMA_RESOURCE = "database/schema.sql";

    private static final String CREATE_TABLE = "CREATE TABLE ";

    private final SessionFactory sessionFactory;

    public HibernateSessionFactory(IMessengerConfig messengerConfig) throws JAXBException, SQLException, IOException {
        Configuration configuration = new Configuration().addProperties(hibernateProperties(messengerConfig));
        // Only entities listed here are known to Hibernate, so a new entity class must be added to
        // this array before sessions can use it.
        for (Class<?> entity : new Class<?>[] { Message.class, MessageLog.class, LogMessage.class, FileRef.class,
                InboundQueue.class, OutboundQueue.class, Conversation.class }) {
            configuration.addAnnotatedClass(entity);
        }
        // Building the factory makes Hibernate instantiate ConnectionPool as its connection
        // provider, so applySchema below can take connections from it.
        sessionFactory = configuration.buildSessionFactory();
        try {
            applySchema();
        } catch (SQLException | IOException | RuntimeException e) {
            sessionFactory.close();
            throw e;
        }
    }

    /**
     * The connection provider is always ConnectionPool. Dialect, driver, URL, user and password
     * are put only when set. The c3p0 minimum, maximum and timeout are always put as strings, so
     * min 2, max 10 and timeout 300 become "2", "10" and "300".
     */
    static Properties hibernateProperties(IMessengerConfig config) throws JAXBException {
        Properties properties = new Properties();
        properties.put(AvailableSettings.CONNECTION_PROVIDER, ConnectionPool.class.getName());
        String dialect = dialectClass(config.getDatabaseDialect());
        if (dialect != null) {
            properties.put(AvailableSettings.DIALECT, dialect);
        }
        putIfSet(properties, AvailableSettings.DRIVER, config.getDatabaseDriver());
        putIfSet(properties, AvailableSettings.URL, config.getDatabaseURL());
        putIfSet(properties, AvailableSettings.USER, config.getDatabaseUser());
        putIfSet(properties, AvailableSettings.PASS, config.getDatabasePassword());
        properties.put(AvailableSettings.C3P0_MIN_SIZE, String.valueOf(config.getDatabaseMinConnections()));
        properties.put(AvailableSettings.C3P0_MAX_SIZE, String.valueOf(config.getDatabaseMaxConnections()));
        properties.put(AvailableSettings.C3P0_TIMEOUT, String.valueOf(config.getDatabaseConnectionTimeout()));
        return properties;
    }

    /**
     * The Hibernate dialect of the stored dialect: the XML name of an {@link XpDBDialect}, or else a
     * custom dialect class.
     */
    static String dialectClass(String stored) {
        // Null or blank leaves out the dialect property, so Hibernate detects the dialect from the
        // connection.
        if (stored == null || stored.isBlank()) {
            return null;
        }
        XpDBDialect dialect = XpDBDialect.ofXmlName(stored);
        // A value that is no known XML name passes through unchanged as a class name, so a fully
        // qualified custom dialect class reaches Hibernate as written.
        return dialect == null ? stored : dialect.getHibernateDialect();
    }

    private static void putIfSet(Properties properties, String key, String value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    /**
     * Runs the shipped schema: each CREATE TABLE whose table is missing, with the statements that
     * follow it up to the next CREATE TABLE.
     */
    private void applySchema() throws SQLException, IOException {
        String script;
        try (InputStream in = new ClassPathResource(SCHEMA_RESOURCE).getInputStream()) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection connection = ConnectionPool.getDataSource().getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            // run carries over from the last CREATE TABLE, so the statements after it (indexes,
            // inserts) run only when that table was just created. Statements before the first
            // CREATE TABLE never run, because run starts false.
            boolean run = false;
            int created = 0;
            try (Statement statement = connection.createStatement()) {
                for (String sql : statements(script)) {
                    if (sql.toUpperCase(Locale.ROOT).startsWith(CREATE_TABLE)) {
                        // The name is the first token after the prefix, cut at whitespace or a
                        // parenthesis: "CREATE TABLE MESSAGE (ID ..." gives MESSAGE. The prefix
                        // test ignores case, but the name keeps the script's case.
                        String table = sql.substring(CREATE_TABLE.length()).trim().split("[\\s(]+")[0];
                        run = !tableExists(metaData, table);
                        if (run) {
                            created++;
                        }
                    }
                    if (run) {
                        statement.execute(sql);
                    }
                }
            }
            // Commits only when the pool hands out connections without auto-commit; with
            // auto-commit each statement is already committed.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
            if (created > 0) {
                LOG.info("Created {} missing tables of the messenger database", created);
            }
        }
    }

    /**
     * Lines starting with -- are dropped whole, then the text is cut at each semicolon that ends a
     * line, and empty pieces are removed. A semicolon followed by more text on its line does not
     * split, and a trailing -- comment after code stays in.
     */
    private static String[] statements(String script) {
        StringBuilder withoutComments = new StringBuilder();
        for (String line : script.split("\\R")) {
            if (!line.trim().startsWith("--")) {
                withoutComments.append(line).append('\n');
            }
        }
        return Arrays.stream(withoutComments.toString().split(";\\s*\\n"))
                .map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /**
     * Looks up the name as given and in lower case, since databases fold unquoted names
     * differently: MESSAGE is also tried as message. Catalog and schema are not restricted, so a
     * table of that name in any visible schema counts.
     */
    private static boolean tableExists(DatabaseMetaData metaData, String table) throws SQLException {
        for (String name : new String[] { table, table.toLowerCase(Locale.ROOT) }) {
            try (ResultSet tables = metaData.getTables(null, null, name, new String[] { "TABLE" })) {
                if (tables.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Session createNewSession() {
        return sessionFactory.openSession();
    }

    @PreDestroy
    public void close() {
        sessionFactory.close();
    }
}
