/*
 * Writes and reads the per-message process log in MESSAGE_LOG, using plain JDBC for inserts and
 * Hibernate sessions for reads and deletes. After construction, init reads the ADDITIONAL_TEXT
 * column width from the database metadata. log2db cuts descriptions to that width, takes the time
 * from the reference date task and hands off to writeLog2db, which inserts with an ID from a
 * static counter; when clustering is on, the cluster ID goes into the counter's upper bits.
 * getDetails pairs each of a message's log rows with its log message text, and
 * deleteFromMessageLog removes all rows of a message, in its own transaction or in a caller's.
 * dbConsistencyCheck and dbCleanup add and remove a test row for the test message.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messagemonitor.MessageDetailItem;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * This class is responsible for handling the <b>MESSAGE_LOG</b> table of the Database,
 * which contains the process log entries of the messages.
 *
 */
public class MessageLogDAO extends BaseDAO implements IMessageLogDAO {

    /**
     * This positional insert names no columns, so the values must follow the table's column order:
     * the row ID, timestamp, message database ID, log message code and additional text, in the
     * order writeLog2db binds them.
     */
    private static final String SQL_INSERT_LOG = "INSERT INTO MESSAGE_LOG VALUES (?,?,?,?,?)";

    /**
     * These names are looked up in the JDBC metadata as given and, failing that, in lower case,
     * since databases differ in how they store identifier case.
     */
    private static final String TABLE_MESSAGE_LOG = "MESSAGE_LOG";
    private static final String TABLE_MESSAGE_LOG_ADDITIONAL_TEXT = "ADDITIONAL_TEXT";

    /**
     * These values fill the test row written by dbConsistencyCheck.
     */
    public static final long TEST_VALUE_TIMESTAMP = 12345678901234567L;
    public static final int TEST_VALUE_TEXT_ID = 1234567890;
    public static final String TEST_VALUE_ADDITIONAL_TEXT = "One Test Log Entry";


    /**
     * The counter is shared by every instance in the JVM and seeded with the wall-clock
     * milliseconds at class load, so a restart begins higher than the previous start as long as
     * the clock has moved forward.
     */
    public static final AtomicLong _id = new AtomicLong(System.currentTimeMillis());

    /**
     * The capacity of the ADDITIONAL_TEXT column defined by the database table schema.
     * @see #updateMaxLogString to read the actual value from the database
     */
    private int _maxLogString = IMessageDAO.MAX_LOGINFO_SIZE_128;

    private final IMessageDAO _messageDAO;
    /**
     * Source of the log timestamps in log2db, used in place of the system clock.
     */
    private final IReferenceDateTask referenceDateTask;
    /**
     * Tells getNextId whether clustering is on and which cluster ID to mix into the row ID.
     */
    private final IMessengerConfig _messengerConfig;

    public MessageLogDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders,
                         IMessageDAO messageDAO,
                         IReferenceDateTask referenceDateTask,
                         IMessengerConfig messengerConfig) {
        super(hibernateSessionFactory, folders);
        
        _messageDAO = messageDAO;
        this.referenceDateTask = referenceDateTask;
        _messengerConfig = messengerConfig;
    }

    @PostConstruct
    public void init() throws SQLException {
        // Runs once after construction; if reading the metadata fails, the SQLException propagates
        // out of init and the width stays at 128.
        updateMaxLogString();
    }

    /**
     * Read additional text column capacity from MESSAGE_LOG table metadata.
     */
    @SuppressWarnings("JpaQueryApiInspection")
    private void updateMaxLogString() throws SQLException {
        Connection conn = null;
        ResultSet logTable = null;

        try {
            // A pooled JDBC connection is used here, not a Hibernate session, because only
            // metadata is read.
            conn = ConnectionPool.getDataSource().getConnection();

            final DatabaseMetaData dbmd = conn.getMetaData();
            // The first try uses the upper-case names with a null catalog and schema, which JDBC
            // treats as not narrowing the search by those.
            logTable = dbmd.getColumns(null, null, TABLE_MESSAGE_LOG, TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);

            // check default schema
            if (logTable.next()) {
                // For a character column, COLUMN_SIZE is the maximum length in characters, which
                // is the limit log2db truncates to.
                _maxLogString = logTable.getInt("COLUMN_SIZE");
                _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be " + _maxLogString + " chars");
            } else {
                // check any catalog and schema
                closeResultSet(logTable);
                // The second try passes '%' patterns for the catalog and schema.
                logTable = dbmd.getColumns("%", "%", TABLE_MESSAGE_LOG, TABLE_MESSAGE_LOG_ADDITIONAL_TEXT);

                if (logTable.next()) {
                    _maxLogString = logTable.getInt("COLUMN_SIZE");
                    _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be " + _maxLogString + " chars");
                } else {
                    // check with lower case names
                    closeResultSet(logTable);
                    logTable = dbmd.getColumns(null, null, TABLE_MESSAGE_LOG.toLowerCase(), TABLE_MESSAGE_LOG_ADDITIONAL_TEXT.toLowerCase());

                    if (logTable.next()) {
                        _maxLogString = logTable.getInt("COLUMN_SIZE");
                        _log.debug("Database reported a size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table to be " + _maxLogString + " chars");
                    } else {
                        // If none of the three lookups finds the column, the previous value stays:
                        // 128 on the first call, or whatever an earlier call read.
                        _log.warn("Database did not report the size of the " + TABLE_MESSAGE_LOG_ADDITIONAL_TEXT + " in " + TABLE_MESSAGE_LOG + " table, so we use the default of " + _maxLogString + " chars");
                    }
                }
            }
        } finally {
            // The last result set opened is closed here; each earlier one was closed before the
            // next lookup.
            closeResultSet(logTable);
            closeConnection(conn);
        }
    }

    @Override
    public void dbConsistencyCheck() throws DbException {
        Transaction trans = null;
        Session session = null;

        try {
            // The column width is re-read first, so a failing metadata read also fails the check
            // with code 13031.
            updateMaxLogString();

            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("messageId", MessageDAO.TEST_MESSAGE_ID));
            // If the test message is missing, uniqueResult gives null and the getId call below
            // throws, which is reported as code 13031.
            final Message message = (Message) crit.uniqueResult();

            final MessageLog messageLog = new MessageLog();
            messageLog.setTimestamp(TEST_VALUE_TIMESTAMP);
            messageLog.setMessageID(message.getId());
            messageLog.setAdditionalText(TEST_VALUE_ADDITIONAL_TEXT);
            messageLog.setLogMessageID(TEST_VALUE_TEXT_ID);
            
            session.save(messageLog);
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13031, "DB Consistency check for table '" + TABLE_MESSAGE_LOG + "' failed. Reason: " + e.toString());
        } finally {
            closeSession(session);
        }
    }

    @Override
    public void log2db(int messageCode, long messageDataID, String description) {
        // Example: with a width of 128, a 200-character description keeps its first 128
        // characters; null and shorter descriptions pass through unchanged.
        if (description != null && description.length() > _maxLogString) {
            _log.info("description for log entry is longer than " + _maxLogString + " chars. it is shortend to fit into the database");
            description = description.substring(0, _maxLogString);
        }

        try {
            // The timestamp comes from the reference date task, not from System.currentTimeMillis.
            final long timestamp = referenceDateTask.getReferenceCurrentTimeMillis();

            writeLog2db(messageCode,
                    messageDataID,
                    timestamp,
                    description);
        } catch (Exception e) {
            // produce at least some error output
            _log.error("Could not insert process log data to database: " + e.toString());
            // Errors are only logged here, never thrown, so callers never see a failure from this
            // method.
            _log.error("message database id:" + messageDataID + " code:" + messageCode + " desc:" + description);
        }
    }

    /*
     * Stores the log entry with plain JDBC instead of the hibernate session.
     */
    @Override
    public void writeLog2db(int messageCode, long messageDataID, long timestamp, String description) throws DbException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // The insert uses its own pooled connection, so the entry is written apart from any
            // Hibernate transaction the caller has open.
            conn = ConnectionPool.getDataSource().getConnection();

            stmt = conn.prepareStatement(SQL_INSERT_LOG);
            // The row ID comes from getNextId, not from the database.
            stmt.setLong(1, getNextId());
            stmt.setLong(2, timestamp);
            stmt.setLong(3, messageDataID);
            stmt.setInt(4, messageCode);
            stmt.setString(5, description);

            stmt.executeUpdate();

            // Commits only when the pool hands out connections with auto-commit off; with
            // auto-commit on, executeUpdate has already committed.
            if (!conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (Exception e) {
            rollbackConnection(conn);
            _log.error("Could not insert process log data to database: " + e.toString());
            // The error is logged here and thrown as code 13066; log2db catches it and logs it
            // again.
            throw new DbException(13066, "Could not insert process log data to database: " + e.getMessage());
        } finally {
            closeStatement(stmt);
            closeConnection(conn);
        }
    }

    @Override
    public void dbCleanup() throws DbException {
        // For a missing test message, getMessageDataID yields NULL_OBJECT_DB_ID (-1), and the
        // delete then targets message ID -1.
        deleteFromMessageLog(_messageDAO.getMessageDataID(MessageDAO.TEST_MESSAGE_ID));
    }

    @Override
    public int deleteFromMessageLog(long messageDataId) throws DbException {
        int result = 0;

        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // Returns the number of deleted rows; a DbException from the session overload rolls
            // back and is rethrown.
            result = deleteFromMessageLog(messageDataId, session);

            trans.commit();
        } catch (DbException e) {
            rollbackTransaction(trans);
            throw e;
        } finally {
            closeSession(session);
        }

        return result;
    }

    @SuppressWarnings("JpaQueryApiInspection")
    @Override
    public int deleteFromMessageLog(long messageDataId, Session hibernateSession) throws DbException {
        try {
            // This bulk HQL delete removes every log row of the message in one statement, runs
            // directly against the table, and bypasses entities already loaded into the session.
            Query q = hibernateSession.createQuery("delete de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog messageLog where messageLog.messageID=?0");
            // The ?0 placeholder is bound at index 0 to the message's database ID.
            q.setLong(0, messageDataId);
            // Returns the count of deleted rows, which is 0 when the message has none.
            return q.executeUpdate();
        } catch (Exception e) {
            throw new DbException(13054, "Could not delete Message Log from Database: " + e.toString());
        }
    }


    /**
     * Reads the log entries of the given message together with their log message texts.
     */
    @Override
    public List<MessageDetailItem> getDetails(long messageDataID) throws DbException {
        final List<MessageDetailItem> details;
        details = new ArrayList<>();

        Transaction trans = null;
        Session session = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("id", messageDataID));
            final Message message = (Message) crit.uniqueResult();

            // An unknown database ID leaves the list empty rather than failing.
            if (message != null) {
                // Log rows come from the message's messageLogs association in that set's iteration
                // order; nothing here sorts them.
                final Set<MessageLog> logs = message.getMessageLogs();
                for (final MessageLog log : logs) {
                    // Each row's log message text is fetched by its ID, with one get per log row.
                    final LogMessage logMessage = session.get(LogMessage.class, log.getLogMessageID());
                    final MessageDetailItem item;
                    // Without a matching log message, the item carries -1 for the type, the ID and
                    // both components, and null text, but keeps the additional text.
                    if (logMessage == null) {
                        item = new MessageDetailItem(message.getId(), message.getMessageId(),
                               log.getTimestamp(), -1, -1, null, log.getAdditionalText(), -1, -1);
                    } else {
                        item = new MessageDetailItem(message.getId(), message.getMessageId(),
                                log.getTimestamp(), logMessage.getType(), logMessage.getId(),
                                logMessage.getText(), log.getAdditionalText(),
                                logMessage.getBeginComponent(), logMessage.getEndComponent());
                    }
                    details.add(item);
                }
            }

            trans.commit();
        } catch (Exception e) {
            // Any failure while reading becomes code 13055.
            throw new DbException(13055, "Could not get Message Log from Database: " + e.toString());
        } finally {
            closeSession(session);
        }

        return details;
    }

    private long getNextId() {

        // incrementAndGet gives each call a distinct value across threads and across instances.
        long id = _id.incrementAndGet();

        if (_messengerConfig.isClusterEnabled()) {
            long clusterId = _messengerConfig.getClusterId();
            // Example: cluster ID 2 and counter 5 give (2 << 48) | 5 = 562949953421317; the two
            // parts stay apart only while the counter is below 2^48 and the cluster ID fits the
            // upper 16 bits.
            id = (clusterId << 48) | id;
        }

        return id;
    }
}
