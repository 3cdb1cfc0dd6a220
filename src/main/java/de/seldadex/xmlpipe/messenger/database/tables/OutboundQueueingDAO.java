/*
 * Reads and writes the outbound delivery queue of one messenger node through Hibernate. Each row
 * is a queued outbound message, and rows are scoped by the configured cluster id. Most operations
 * open their own session and transaction, commit on success, roll back and wrap failures in a
 * DbException with a numeric code, and close the session in finally. One delete variant instead
 * joins the caller's session. A consistency check writes a row linked to the test message and
 * cleanup removes it. The conversation blocking flag is read through plain pooled JDBC rather than
 * Hibernate.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

public class OutboundQueueingDAO extends BaseDAO implements IOutboundQueueingDAO {

  /**
   * isBlockedBySequence treats a value of 1 in this column as blocked.
   */
  private static final String SQL_GET_SEQUENCE_OUT_BLOCKED =
      "SELECT SEQUENCE_OUT_BLOCKED FROM CONVERSATION WHERE CONVERSATION_ID=?";

  /**
   * Number of rows fetched per database round trip while loadFromDatabase scrolls the queue.
   */
  private static final int DEFAULT_FETCH_SIZE = 200;

  private static final String REFERENCE_NOT_FOUND = "Reference not found";

  private static final String ERROR_RESET_OUTBOUND =
      "Error while reseting outbound messages in transit: ";
  private static final String ERROR_MARK_OUTBOUND =
      "Error while marking outbound message for transit: ";
  private static final String ERROR_UPDATE_TTL =
      "Error while updating time to live of outbound message: ";
  private static final String ERROR_ADD_OUTBOUND = "Error while adding outbound message to Database: ";
  private static final String ERROR_REMOVE_OUTBOUND =
      "Error while removing from outbound message queue: ";
  private static final String ERROR_GET_OUTBOUND = "Error while getting outbound message queue: ";

  /**
   * Fixed values that dbConsistencyCheck writes into every column of its test row.
   */
  private final static long TEST_VALUE_TIMESECONDS = 12345678901234567l;
  private final static String TEST_VALUE_RECEIVER_URL =
      "http://test-partner.example:8080/messenger/SoapListener";
  private final static String TEST_VALUE_PACKAGING = "ebXml2.0";
  private final static long TEST_VALUE_TTL = 12345678901234567l;
  private final static int TEST_VALUE_RETRY_INTERVAL = 1234567890;
  private final static int TEST_VALUE_RETRIES = 123;
  private final static int TEST_VALUE_PARALLEL_DELIVERIES = 1234567890;
  private final static int TEST_VALUE_ACK_REQUIRED = 1;
  private final static String TEST_VALUE_SENDER_ID = "local_testpartner1";
  private final static String TEST_VALUE_RECEIVER_ID = "local_testpartner2";
  private final static long TEST_VALUE_LAST_TRANSMISSION = 12345678901234567l;
  private final static int TEST_VALUE_MESSENGER_ID = 123;
  private final Map<Long, String> _toBeDeleted = new HashMap<>();
  private boolean _queueLoadedFromDb;

  private final IMessageDAO _messageDAO;
  private final IMessengerConfig _messengerConfig;
  private final IReferenceDateTask referenceDateTask;
  private final IAgreements _agreements;
  private final boolean forSignals;

  public OutboundQueueingDAO(final IMessageDAO messageDAO,
                             final IMessengerConfig messengerConfig,
                             final IReferenceDateTask referenceDateTask, final IAgreements agreements,
                             final boolean forSignals, IHibernateSessionFactory hibernateSessionFactory,
                             IFolders folders) {
    super(hibernateSessionFactory, folders);
    this._messageDAO = messageDAO;
    this._messengerConfig = messengerConfig;
    this.referenceDateTask = referenceDateTask;
    this._agreements = agreements;
    this.forSignals = forSignals;
  }

  /**
   * Streams this node's queue rows to the callback, oldest queued timestamp first, inside one
   * read-only, non-cacheable, forward-only scroll.
   */
  @Override
  public void loadFromDatabase(final Consumer<OutboundQueue> callback) throws DbException {
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();
      Criteria criteria = session.createCriteria(OutboundQueue.class);
      criteria.add(Restrictions.eq("messengerId", _messengerConfig.getClusterId()));
      criteria.addOrder(Order.asc("timeseconds"));
      criteria.setFetchSize(DEFAULT_FETCH_SIZE);
      try (ScrollableResults scrollableResults = criteria
          .setReadOnly(true)
          .setCacheable(false)
          .scroll(ScrollMode.FORWARD_ONLY)) {
        if (scrollableResults != null) {
          while (scrollableResults.next()) {
            final OutboundQueue dbOutbound = (OutboundQueue) scrollableResults.get(0);
            // An exception from the callback is only logged, so one bad row does not stop the
            // remaining rows from loading.
            try {
              callback.accept(dbOutbound);
            } catch (Throwable e) {
              _log.error(e.getMessage(), e);
            }

            // Evicting each row after its callback keeps the session cache from growing with the
            // queue size, so a long queue is never held in memory at once.
            session.evict(dbOutbound);
          }
        }
      }

      trans.commit();
    } catch (Exception e) {
      // Any failure from querying, scrolling or committing is reported as code 13008; there is no
      // explicit rollback here, only the session close.
      throw new DbException(13008, ERROR_GET_OUTBOUND + e);
    } finally {
      closeSession(session);
    }
  }

  /**
   * Inserts a queue row for an outbound message. An empty retry interval list makes get(0) throw,
   * which is rolled back and reported as code 13013 like any other failure.
   */
  @Override
  public void addToOutboundQueue(final OutboundQueueMessage outboundQueueMessage) throws DbException {
    OutboundQueue oq;
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      // search foreign element for the message we want to add
      Criteria crit = session.createCriteria(Message.class);
      crit.add(Restrictions.eq("messageId", outboundQueueMessage.getMessageId()));
      crit.add(Restrictions.eq("inbound", 0));

      // Only the message with inbound 0 is matched. When none matches this is null and is passed
      // to setMessage as is; more than one match throws and ends in code 13013.
      Message message = (Message) crit.uniqueResult();

      // only the first retry interval is stored
      int dbInterval = outboundQueueMessage.getRetryIntervals().get(0);

      // save
      oq = new OutboundQueue();
      oq.setMessage(message);
      oq.setTimeseconds(outboundQueueMessage.getQueuedTimestamp());
      oq.setReceiverUrl(outboundQueueMessage.getDestinationUrl());
      oq.setPackaging(outboundQueueMessage.getMessagePackaging());
      oq.setTimeToLive(outboundQueueMessage.getTimeToLive());
      oq.setRetryInterval(dbInterval);
      oq.setRetries(outboundQueueMessage.getNumberOfRetries());
      // Parallel deliveries are always stored as 5, whatever the queued message carries.
      oq.setParallelDeliveries(5);
      oq.setAckRequired(outboundQueueMessage.isAckRequested() ? 1 : 0);
      oq.setSenderId(outboundQueueMessage.getSenderId());
      oq.setReceiverId(outboundQueueMessage.getReceiverId());
      // A last transmission of 0 marks the row as not in transit, the same value
      // resetAllOutboundInTransit writes.
      oq.setLastTransmission(0L);
      // Tagging the row with the cluster id is what lets loadFromDatabase and
      // resetAllOutboundInTransit select only this node's rows.
      oq.setMessengerId(_messengerConfig.getClusterId());

      session.save(oq);

      trans.commit();

    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13013, ERROR_ADD_OUTBOUND + e);
    } finally {
      closeSession(session);
    }
  }

  /**
   * Runs the session variant in its own transaction. When no row has the id it still commits and
   * returns false.
   */
  @Override
  public boolean deleteFromOutboundQueue(final long messageDataID) throws DbException {
    Session session = null;
    Transaction trans = null;
    boolean result;
    try {
      session = createNewSession();
      trans = session.beginTransaction();
      result = deleteFromOutboundQueue(messageDataID, session);
      trans.commit();
    } catch (DbException e) {
      rollbackTransaction(trans);
      throw e;
    } finally {
      closeSession(session);
    }
    return result;
  }

  /**
   * Works inside the caller's session and transaction, so the delete takes effect only when the
   * caller commits. A missing row returns false; any Hibernate error becomes code 13011.
   */
  @Override
  public boolean deleteFromOutboundQueue(final long messageDataID, final Session session) throws DbException {
    try {
      // delete leading object
      final OutboundQueue oq = session.get(OutboundQueue.class, messageDataID);
      if (oq == null) {
        return false;
      }
      session.delete(oq);
      return true;
    } catch (Exception e) {
      throw new DbException(13011, ERROR_REMOVE_OUTBOUND + e);
    }
  }

  /**
   * Stores the time of the latest transmission attempt. The 13016 thrown for a missing row is
   * inside the try, so the catch rewraps it as 13017 with the first message embedded.
   */
  @Override
  public void setLastTransmission(final long messageDataID, final long lastTransmission)
      throws DbException {
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      final OutboundQueue oq = session.get(OutboundQueue.class, messageDataID);
      if (oq == null) {
        throw new DbException(13016, ERROR_MARK_OUTBOUND + REFERENCE_NOT_FOUND);
      }

      oq.setLastTransmission(lastTransmission);
      session.update(oq);
      trans.commit();
    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13017, ERROR_MARK_OUTBOUND + e);
    } finally {
      closeSession(session);
    }
  }

  /**
   * Sets new timestamp for time to live parameter
   */
  @Override
  public void updateTTL(final long messageDataID, final long ttl) throws DbException {
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      final OutboundQueue oq = session.get(OutboundQueue.class, messageDataID);
      // As in setLastTransmission, this 13016 is caught below and surfaces as 13017.
      if (oq == null) {
        throw new DbException(13016, ERROR_UPDATE_TTL + REFERENCE_NOT_FOUND);
      }

      oq.setTimeToLive(ttl);
      session.update(oq);
      trans.commit();
    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13017, ERROR_UPDATE_TTL + e);
    } finally {
      closeSession(session);
    }
  }

  /**
   * reset the last transmission of all outbound messages of this messenger
   */
  @Override
  public int resetAllOutboundInTransit() throws DbException {
    Query q;
    int result = 0;
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      q =
          session
              .createQuery("update de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue set lastTransmission=0 where messengerId=?0");
      // HQL positional parameter ?0 is bound by index 0, and the filter uses the same cluster id
      // written by addToOutboundQueue.
      q.setInteger(0, _messengerConfig.getClusterId());
      result = q.executeUpdate();

      trans.commit();
    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13020, ERROR_RESET_OUTBOUND + e);
    } finally {
      closeSession(session);
    }
    return result;
  }

  @Override
  public void dbConsistencyCheck() throws DbException {
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      Criteria crit = session.createCriteria(Message.class);
      crit.add(Restrictions.eq("messageId", MessageDAO.TEST_MESSAGE_ID));

      Message message = (Message) crit.uniqueResult();

      OutboundQueue oq = new OutboundQueue();
      oq.setMessage(message);
      oq.setTimeseconds(TEST_VALUE_TIMESECONDS);
      oq.setReceiverUrl(TEST_VALUE_RECEIVER_URL);
      oq.setPackaging(TEST_VALUE_PACKAGING);
      oq.setTimeToLive(TEST_VALUE_TTL);
      oq.setRetryInterval(TEST_VALUE_RETRY_INTERVAL);
      oq.setRetries(TEST_VALUE_RETRIES);
      oq.setParallelDeliveries(TEST_VALUE_PARALLEL_DELIVERIES);
      oq.setAckRequired(TEST_VALUE_ACK_REQUIRED);
      oq.setSenderId(TEST_VALUE_SENDER_ID);
      oq.setReceiverId(TEST_VALUE_RECEIVER_ID);
      oq.setLastTransmission(TEST_VALUE_LAST_TRANSMISSION);
      // The fixed messenger id is written instead of the cluster id, so node-scoped queries skip
      // this row unless the cluster id happens to equal it.
      oq.setMessengerId(TEST_VALUE_MESSENGER_ID);

      session.save(oq);
      trans.commit();
    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13042, "DB Consistency check for table 'OUTBOUND_QUEUE' failed. Reason: " + e);
    } finally {
      closeSession(session);
    }
  }

  @Override
  public void dbCleanup() throws DbException {
    Session session = null;
    Transaction trans = null;
    try {
      session = createNewSession();
      trans = session.beginTransaction();

      Criteria crit = session.createCriteria(Message.class);
      crit.add(Restrictions.eq("messageId", MessageDAO.TEST_MESSAGE_ID));

      Message message = (Message) crit.uniqueResult();
      if (message != null) {
        OutboundQueue oq = null;
        oq = message.getOutboundQueue();
        try {
          // Initializing forces a lazy reference to load, so a reference to a row that no longer
          // exists throws ObjectNotFoundException here and is treated as no row. A null
          // association is skipped by the check below.
          Hibernate.initialize(oq);
        } catch (ObjectNotFoundException e) {
          oq = null;
        }
        if (oq != null) {
          session.delete(oq);
        }
      }

      trans.commit();
    } catch (Exception e) {
      rollbackTransaction(trans);
      throw new DbException(13011, ERROR_REMOVE_OUTBOUND + e);
    } finally {
      closeSession(session);
    }
  }

  @Override
  public void updateConversationBlocking(String conversationId, long sequenceNumber) {
    if (sequenceNumber == 0) {
      Transaction trans = null;
      // Try-with-resources closes the session. Errors, including a null conversation when no id
      // matches, are only logged and never reach the caller.
      try (Session session = createNewSession()) {
        trans = session.beginTransaction();
        Criteria crit = session.createCriteria(Conversation.class);
        crit.add(Restrictions.eq("conversationId", conversationId));
        Conversation conversation = (Conversation) crit.uniqueResult();
        conversation.setSequenceOutboundBlocked(0);
        session.update(conversation);
        trans.commit();
      } catch (Exception e) {
        _log.error("could not update conversation:" + e);
      }
    }
  }

  @Override
  public boolean isBlockedBySequence(String conversationId) throws DbException {
    boolean result = true; // in case of doubt, we won't send messages
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      conn = ConnectionPool.getDataSource().getConnection();

      // read the blocking flag of the conversation
      stmt = conn.prepareStatement(SQL_GET_SEQUENCE_OUT_BLOCKED);
      stmt.setString(1, conversationId);
      rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getInt(1) == 1;
      }

    } catch (Exception e) {
      rollbackConnection(conn);
      // Any failure, including getting a connection, is reported as code 13070 with only the
      // exception message.
      throw new DbException(13070, "Could not get SEQUENCE_OUT_BLOCKED: "
          + e.getMessage());

    } finally {
      // The result set, statement and connection are closed in reverse order of opening, and each
      // close runs even after an exception.
      closeResultSet(rs);
      closeStatement(stmt);
      closeConnection(conn);
    }

    return result;
  }
}
