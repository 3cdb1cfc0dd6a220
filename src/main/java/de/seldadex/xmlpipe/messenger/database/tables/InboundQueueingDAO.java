/*
 * Keeps the INBOUND_QUEUE rows that tie inbound messages to the adapter delivering them, opening
 * one Hibernate session per call. addToInboundQueue stores a row for each non-signal ID, then
 * marks the message in transit through the message DAO and writes a process-log entry;
 * changeAdapterId points an existing row at another adapter and logs that change. loadFromDatabase
 * streams the rows whose messenger ID equals the configured cluster ID to a callback, oldest
 * first. The delete methods remove a row either in their own transaction or inside a session the
 * caller supplies. Adding, reassigning and init share one lock object, while reads and deletes run
 * without it.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * This class is responsible for handling the <b>INBOUND_QUEUE</b> tables
 * of the Database, which contain specific information for transactions with
 * the inbound adapters (hotfolder, webget, ...).
 *
 */
public class InboundQueueingDAO extends BaseDAO implements IInboundQueueingDAO {

    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.InboundQueueingDAO");
    
    private static final String SQL_UPDATE_ACK_SENT = "UPDATE INBOUND_QUEUE SET ACK_SENT=? WHERE MESSAGE_ID=?";
    /**
     * Fetch-size hint passed to the JDBC driver while loadFromDatabase scrolls, which bounds how
     * many queue rows are buffered per round trip.
     */
    private static final int DEFAULT_FETCH_SIZE = 200;
    
    /**
     * Receives the process-log entries with codes 6 and 8, written after a row is added or its
     * adapter changed.
     */
    private final IMessengerLog _messengerLog;
    /**
     * Used for the in-transit status change, and by dbCleanup to resolve the test message's
     * database ID.
     */
    private final IMessageDAO _messageDAO;
    /**
     * Supplies the cluster ID that is stored as each new row's messenger ID and used as the filter
     * when loading.
     */
    private final IMessengerConfig _messengerConfig;

    private static final String REFERENCE_NOT_FOUND = "Reference not found";
    private static final String ERROR_RESET_INBOUND = "Error while reseting inbound messages in transit: ";
    private static final String ERROR_ADD_INBOUND = "Error while adding inbound message to Database: ";
    private static final String ERROR_REMOVE_INBOUND = "Error while removing from inbound message queue: ";
    private static final String ERROR_GET_INBOUND = "Error while getting inbound message queue: ";
    private static final String ERROR_CHANGE_ADAPTER = "Error while changing the adapter.";
    
    /**
     * Values for the row that dbConsistencyCheck writes; dbCleanup removes that row again through
     * the test message's database ID.
     */
    private static final long TEST_VALUE_TIMESECONDS = 123456789012345678L;
    private static final String TEST_VALUE_ADAPTER_ID = "hotfolder-1";
    private static final long TEST_VALUE_NEXT_TRANSMISSION = 123456789012345678L;
    private static final int TEST_VALUE_MESSENGER_ID = 123;
            
    /**
     * Guards init, addToInboundQueue and changeAdapterId, so that adding a row and switching its
     * adapter never interleave within one instance; the other methods do not take it.
     */
    private final Object _queueLock;
    
    private boolean _queueLoadedFromDb;

    public InboundQueueingDAO(IHibernateSessionFactory hibernateSessionFactory,IFolders folders, IMessengerLog messengerLog, IMessageDAO messageDAO, IMessengerConfig messengerConfig) {
        super(hibernateSessionFactory, folders);
        
        _messengerLog = messengerLog;
        _messageDAO = messageDAO;
        _messengerConfig = messengerConfig;

        // initialize the lock for the inbound queue
        _queueLock = new Object();
    }
    


    @Override
    public void init() throws DbException {
        synchronized (_queueLock) {
            _queueLoadedFromDb = false;

        }
    }
    
    /**
     * Adds the given message to the Inbound Queue table. Also updates the state from In-Process to In-Transit.
     *
     * @param inboundQueueMessage The message to be added.
     * @throws DbException If an error occurs during database access.
     */
    @Override
    public void addToInboundQueue(InboundQueueMessage inboundQueueMessage) throws DbException {
        // These are declared outside the try so the catch can roll back and the finally can close
        // them; for signals both stay null because no session is opened.
        Transaction trans = null;
        Session session = null;
        
        synchronized (_queueLock) {
            // Example: unique ID -999 lies above the threshold of -1000 and gets a queue row,
            // while -1000 and anything below it only get the status update and the log entry.
            try {
                //we dont need the hibernate persistence for signals, 
                // but update message status to In-Transit.
                if (inboundQueueMessage.getUniqueId() > IMessageDAO.SIGNAL_ID_THRESHOLD) {
                    session = createNewSession();

                    trans = session.beginTransaction();

                    // The queue row is keyed by the message's database ID; session.get yields null
                    // when no message has that ID.
                    final Message message = session.get(Message.class, inboundQueueMessage.getUniqueId());

                    final InboundQueue iq = new InboundQueue(inboundQueueMessage.getUniqueId(), message);
                    iq.setTimeseconds(inboundQueueMessage.getQueuedTimestamp());
                    iq.setAdapterId(inboundQueueMessage.getAdapterId());
                    // A new row starts with next transmission 0 and ack-sent 1; changeAdapterId
                    // resets next transmission to 0 in the same way.
                    iq.setNextTransmission(0);
                    // Tags the row with this node's cluster ID, which is the value
                    // loadFromDatabase filters on.
                    iq.setMessengerId(_messengerConfig.getClusterId());
                    iq.setAckSent(1);                    

                    session.save(iq);

                    // The commit comes before the status update, so the row is already stored if
                    // the later status or log call fails.
                    trans.commit();
                }

                // This also runs for signals, and outside the Hibernate transaction, through the
                // message DAO's own update.
                _messageDAO.updateMessageStatus(inboundQueueMessage.getUniqueId(), inboundQueueMessage.getMessageId(),
                        IMessageDAO.DIRECTION_INBOUND, IMessageDAO.MSTATUS_IN_TRANSIT);

                // write entry into log structure
                _messengerLog.log2db(6, inboundQueueMessage.getUniqueId(), inboundQueueMessage.getAdapterId());
            } catch (Exception e) {
                rollbackTransaction(trans);
                // Any failure, including one from the status update or the log call, surfaces as
                // code 13006, with the cause's text appended.
                throw new DbException(13006, ERROR_ADD_INBOUND + e);
            } finally {
                closeSession(session);
            }
        }
    }
    
    @Override
    public void loadFromDatabase(Consumer<InboundQueue> callback) throws DbException {

        Session session = null;
        try {
            session = createNewSession();
            final Transaction trans = session.beginTransaction();
            final Criteria criteria = session.createCriteria(InboundQueue.class);
            // Only rows written by a node with the same cluster ID are loaded.
            criteria.add(Restrictions.eq("messengerId", _messengerConfig.getClusterId()));
            // Rows are ordered by ascending queue time, so the callback sees them in the order
            // they were queued.
            criteria.addOrder(Order.asc("timeseconds"));
            criteria.setFetchSize(DEFAULT_FETCH_SIZE);

            // reduce the memory footprint while scrolling through the returned objects
            try (ScrollableResults scrollableResults = criteria.setReadOnly(true).setCacheable(false).scroll(ScrollMode.FORWARD_ONLY)) {
                if (scrollableResults != null) {
                    while (scrollableResults.next()) {
                        final InboundQueue dbInbound = (InboundQueue) scrollableResults.get(0);
                        // A failing callback is logged and the scroll moves on, so one bad row
                        // does not stop the rest from loading.
                        try {
                            callback.accept(dbInbound);
                        } catch (Throwable e) {
                            _log.error(e.getMessage(), e);
                        }
                        // Each row is evicted after its callback, so the session does not keep
                        // every loaded entity until the scroll ends.
                        session.evict(dbInbound);
                    }
                }
            }
            trans.commit();

        } catch (Exception e) {
            // Failures of the query or the scroll become code 13007; callback failures never reach
            // this point.
            throw new DbException(13007, ERROR_GET_INBOUND + e);
        } finally {
            closeSession(session);
        }
    }

    /**
     * Returns the adapter ID of the adapter the message is currently being queued for.
     * If the message is not in the INBOUND_QUEUE, then null ist returned.
     *
     * @param messageDataID The ID of the message to look up.
     * @return The adapter ID which is currently serving as a link between this message and
     *         its target, or null, if none was found (i.e. if this Message was not in the INBOUND_QUEUE.
     * @throws DbException When some problem occurred.
     */
    @Override
    public String getAdapterId(long messageDataID) throws DbException {
        String adapterId = null;
        Session session = null;

        try {
            session = createNewSession();
            final Transaction trans = session.beginTransaction();
            
            // The queue row is reached through the message's inboundQueue association, so null
            // comes back both for an unknown message and for a message without a queue row.
            final Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("id", messageDataID));
            
            final Message message = (Message) crit.uniqueResult();
            if (message != null) {
                final InboundQueue iq = message.getInboundQueue();
                if (iq != null) {
                    adapterId = iq.getAdapterId();
                }
            }
            trans.commit();
        } catch (Exception e) {
            throw new DbException(13007, ERROR_GET_INBOUND + e);
        } finally {
            closeSession(session);
        }
        return adapterId;
    }

    @Override
    public boolean deleteFromInboundQueue(long messageDataID) {
        try {
            // A DbException is logged and turned into false, so false covers both a missing row
            // and a failed delete.
            return deleteFromDB(messageDataID);
        } catch (DbException e) {
            _log.error("Could not delete message with the DB id '" + messageDataID + "' from inbound queue: " + e.getMessage());
            return false;
        }
    }



    @Override
    public boolean deleteFromInboundQueue(long messageDataID, Session session) throws DbException {
        // Runs in the caller's session and transaction: nothing is committed here, and errors
        // propagate to the caller.
        return deleteFromDB(messageDataID, session);
    }

    /**
     * Deletes the row from the Inbound Queue table for the given message.
     *
     * @param messageDataID Message to delete.
     * @return true if row found in table and deleted, false otherwise.
     * @throws DbException If an error occurs during database management.
     */
    private boolean deleteFromDB(long messageDataID) throws DbException {
        Session session = null;
        Transaction trans = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // The inner overload already wraps its own errors as DbException; the RuntimeException
            // branch covers opening the session, beginning the transaction and committing.
            boolean result = deleteFromDB(messageDataID, session);

            trans.commit();
            return result;
        } catch (DbException dbE) {
            rollbackTransaction(trans);
            throw dbE;
        } catch (RuntimeException e) {
            rollbackTransaction(trans);
            throw new DbException(13010, ERROR_REMOVE_INBOUND + e);
        } finally {
            closeSession(session);
        }
    }

    private boolean deleteFromDB(long messageDataID, Session session) throws DbException {

        // Sent signals have no queue row. Note that the threshold itself still reaches the lookup.
        if (messageDataID < IMessageDAO.SIGNAL_ID_THRESHOLD) {
            //we don't need to delete messages from sent signals.
            return false;
        }

        try {
            // session.delete only schedules the removal; it reaches the database when the
            // surrounding transaction flushes or commits.
            InboundQueue iq = session.get(InboundQueue.class, messageDataID);
            if (iq != null) {
                session.delete(iq);
                return true;
            }
            return false;
        } catch (Exception e) {
            throw new DbException(13010, ERROR_REMOVE_INBOUND + e);
        }
    }



    @Override
    public boolean changeAdapterId(long messageDataId, String messageId, String adapter) throws DbException {
        // Holding the queue lock keeps the adapter switch from interleaving with addToInboundQueue
        // on the same instance.
        synchronized (_queueLock) {
            Session session = null;

            Transaction trans = null;

            try {
                session = createNewSession();
                trans = session.beginTransaction();

                InboundQueue iq = session.get(InboundQueue.class, messageDataId);
                if (iq == null) {
                    // A missing row returns false without writing a log entry; the finally still
                    // closes the session.
                    return false;
                }

                iq.setAdapterId(adapter);
                // Next transmission is reset to 0, the value a freshly added row gets.
                iq.setNextTransmission(0);
                session.update(iq);
                trans.commit();
            } catch (Exception e) {
                rollbackTransaction(trans);
                throw new DbException(13019, ERROR_CHANGE_ADAPTER + " " + e);
            } finally {
                closeSession(session);
            }
            // Log code 8 is written only after a successful commit, outside the try but still
            // under the lock.
            _messengerLog.log2db(8, messageDataId, "Now using adapter: " + adapter);
        }
        return true;
    }

    @Override
    public void dbConsistencyCheck() throws DbException {
        Transaction trans = null;
        Session session = null;

        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("messageId", MessageDAO.TEST_MESSAGE_ID));
            // uniqueResult returns the single test message, or null when there is none, and it
            // fails if several messages share the ID; every failure here is reported as code
            // 13043.
            final Message message = (Message) crit.uniqueResult();

            // The test row is built with the no-argument constructor, linked through setMessage,
            // and filled with the fixed test values.
            final InboundQueue iq = new InboundQueue();
            iq.setMessage(message);
            iq.setTimeseconds(TEST_VALUE_TIMESECONDS);
            iq.setAdapterId(TEST_VALUE_ADAPTER_ID);
            iq.setNextTransmission(TEST_VALUE_NEXT_TRANSMISSION);
            iq.setMessengerId(TEST_VALUE_MESSENGER_ID);
            
            session.save(iq);
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13043, "DB Consistency check for table 'INBOUND_QUEUE' failed. Reason: " + e);
        } finally {
            closeSession(session);
        }
    }
    
    @Override
    public void dbCleanup() throws DbException {
        // getMessageDataID returns NULL_OBJECT_DB_ID (-1) for a missing test message; -1 lies
        // above the signal threshold, so a lookup runs, finds no row and returns false.
        deleteFromDB(_messageDAO.getMessageDataID(MessageDAO.TEST_MESSAGE_ID));
    }
}
