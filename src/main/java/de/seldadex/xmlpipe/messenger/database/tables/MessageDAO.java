/*
 * Maps messenger messages between XpMessage, MessageInfo and the Hibernate Message entity,
 * covering registration, updates, status changes, lookups and deletion. Almost every operation is
 * one short unit of work through inTransaction, which opens a session, begins a transaction, runs
 * a lambda and commits, or else rolls back and wraps the failure in a coded DbException. The
 * quietly and change helpers build on it for operations whose interface declares no DbException,
 * so their failures are only logged. The cluster id tags new rows and filters the start-up scan,
 * and the reference date task supplies registration times.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;

/**
 * The MESSAGE table: one row per inbound or outbound message with its state, folder and partners.
 * The sequence and transfer lookups of {@link IMessageDAO} have no columns in this schema and are
 * not supported.
 */
@Component
public class MessageDAO extends BaseDAO implements IMessageDAO {

    /**
     * The fixed message id that dbConsistencyCheck stores and dbCleanup looks up again. Its
     * package visibility lets the package's other DAOs see it.
     */
    static final String TEST_MESSAGE_ID = "MID-1234567890123456789@vendor.example";

    /**
     * A fetch-size hint for batchMessagesOperation: the driver may pull up to 200 rows per round
     * trip while scrolling.
     */
    private static final int DEFAULT_FETCH_SIZE = 200;

    /**
     * Supplies the cluster id written to new messages and used to filter init.
     */
    private final IMessengerConfig messengerConfig;
    /**
     * Supplies the registration time of new messages, which is not necessarily the wall clock.
     */
    private final IReferenceDateTask referenceDateTask;

    public MessageDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders,
            IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory, folders);
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Unlike Consumer, this may throw checked exceptions, which inTransaction catches and wraps.
     */
    private interface Work<T> {
        T run(Session session) throws Exception;
    }

    /**
     * Every call gets a fresh session and transaction, so separate calls never see each other's
     * uncommitted state.
     */
    private <T> T inTransaction(int errorCode, String error, Work<T> work) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            T result = work.run(session);
            trans.commit();
            return result;
        } catch (Exception e) {
            rollbackTransaction(trans);
            // error always ends in ": " at the call sites, so the message reads like "Could not
            // read the message: " followed by the exception text.
            throw new DbException(errorCode, error + e);
        } finally {
            closeSession(session);
        }
    }

    /** Runs the work; a failure is only logged, and null is returned then. */
    private <T> T quietly(String error, Work<T> work) {
        try {
            // Code 13019 appears only in the logged message, since the DbException never leaves
            // this method.
            return inTransaction(13019, error, work);
        } catch (DbException e) {
            _log.error(e.getMessage());
            // A failure and a work result of null both give null, so callers cannot tell a
            // database error from "not found".
            return null;
        }
    }

    /** Runs the change on the message with this database id; an unknown id is only logged. */
    private void change(long messageDataID, Consumer<Message> change) {
        // Any exception thrown by the change, such as a NullPointerException from a null argument,
        // is rolled back and only logged through quietly.
        quietly("Could not update the message: ", session -> {
            Message message = session.get(Message.class, messageDataID);
            if (message == null) {
                _log.warn("No message with the database id " + messageDataID + " to update");
            } else {
                change.accept(message);
            }
            return null;
        });
    }

    /**
     * direction is an Integer so that null can mean either direction.
     */
    private static Message find(Session session, String messageId, Integer direction) {
        Criteria crit = session.createCriteria(Message.class).add(Restrictions.eq("messageId", messageId));
        if (direction != null) {
            crit.add(Restrictions.eq("inbound", direction));
        }
        // Ascending id with setMaxResults(1) picks the oldest row when a message id is stored more
        // than once, for example inbound and outbound. uniqueResult therefore never sees two rows.
        return (Message) crit.addOrder(Order.asc("id")).setMaxResults(1).uniqueResult();
    }

    @Override
    public MessageInfo getMessageInfo(long messageDataID) throws DbException {
        return inTransaction(13010, "Could not read the message: ", session -> {
            Message message = session.get(Message.class, messageDataID);
            // An unknown database id gives null rather than an exception.
            return message == null ? null : getMessageInfo(message);
        });
    }

    @Override
    public List<MessageInfo> getReferenceMessageInfos(long messageDataID) throws DbException {
        return inTransaction(13010, "Could not read the referencing messages: ", session -> {
            List<MessageInfo> infos = new ArrayList<>();
            Message message = session.get(Message.class, messageDataID);
            if (message != null) {
                // The children are sorted by database id, so the result order is stable whatever
                // order the collection itself has.
                message.getChildren().stream().sorted(Comparator.comparing(Message::getId))
                        .forEach(child -> infos.add(getMessageInfo(child)));
            }
            return infos;
        });
    }

    /**
     * Needs the message's session open: the payload file is its first file reference.
     */
    @Override
    public MessageInfo getMessageInfo(Message message) {
        MessageInfo info = new MessageInfo();
        info.setDatabaseId(message.getId());
        info.setMessageId(message.getMessageId());
        // A null direction counts as outbound rather than failing on unboxing.
        info.setInbound(message.getInbound() != null && message.getInbound() == DIRECTION_INBOUND);
        // A stored null status is reported as MSTATUS_UNKNOWN_MESSAGE.
        info.setStatus(message.getStatus() == null ? MSTATUS_UNKNOWN_MESSAGE : message.getStatus());
        info.setAdapterId(message.getAdapterId());
        info.setPackagingId(message.getPackagingId());
        info.setSenderId(message.getSenderId());
        info.setReceiverId(message.getReceiverId());
        // Without a stored folder, neither the folder nor the payload file is set, even when file
        // references exist.
        if (message.getFolder() != null) {
            File folder = new File(message.getFolder());
            info.setMessageFolder(folder);
            message.getFileRefs().stream().findFirst()
                    .ifPresent(fileRef -> info.setPayloadFile(new File(folder, fileRef.getFileName())));
        }
        return info;
    }

    @Override
    public MessageInfo getMessageInfo(String messageId, int direction) throws DbException {
        return inTransaction(13010, "Could not read the message: ", session -> {
            Message message = find(session, messageId, direction);
            return message == null ? null : getMessageInfo(message);
        });
    }

    /**
     * The configurer is called once on a Criteria over Message; the matching rows are read
     * forward-only and handed on one by one.
     */
    @Override
    public void batchMessagesOperation(Consumer<Criteria> criteriaConfigurer, Consumer<MessageInfo> action)
            throws DbException {
        inTransaction(13010, "Could not read the messages: ", session -> {
            Criteria crit = session.createCriteria(Message.class);
            criteriaConfigurer.accept(crit);
            // The fetch size is set after the configurer, so a fetch size chosen by the configurer
            // is overwritten.
            crit.setFetchSize(DEFAULT_FETCH_SIZE);
            // Read-only entities skip dirty checking, and try-with-resources closes the scroll
            // before the transaction commits.
            try (ScrollableResults rows = crit.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                while (rows.next()) {
                    Message message = (Message) rows.get(0);
                    // The action runs inside the transaction; if it throws, the whole read is
                    // rolled back and reported as DbException 13010.
                    action.accept(getMessageInfo(message));
                    // Evicting each message after use keeps the session from holding every
                    // scrolled row in memory.
                    session.evict(message);
                }
            }
            return null;
        });
    }

    @Override
    public String getSenderOfMessage(long messageDataID) throws DbException {
        // Runs its own transaction through getMessageInfo; an unknown id gives null.
        MessageInfo info = getMessageInfo(messageDataID);
        return info == null ? null : info.getSenderId();
    }

    @Override
    public String getAdapterId(long messageDataID) throws DbException {
        // Reads the MESSAGE row's adapter id; an unknown id gives null.
        MessageInfo info = getMessageInfo(messageDataID);
        return info == null ? null : info.getAdapterId();
    }

    @Override
    public String getTransferId(long messageDataID) {
        // Always throws, whatever the id.
        throw new UnsupportedOperationException("The messenger database stores no transfer ids");
    }

    /**
     * Stores the message as in process, registered now, and gives it its database id.
     */
    @Override
    public void registerMessage(XpMessage xpMessage) throws DbException {
        // The generated id is set on the message only after commit, so a failed registration
        // leaves the XpMessage without a database id.
        long id = inTransaction(13007, "Could not register the message: ", session -> {
            Message message = new Message();
            message.setMessageId(xpMessage.getMessageId());
            message.setInbound(xpMessage.isInbound() ? DIRECTION_INBOUND : DIRECTION_OUTBOUND);
            message.setStatus(MSTATUS_IN_PROCESS);
            // This is the reference time from the task, not System.currentTimeMillis().
            message.setMessageTime(referenceDateTask.getReferenceCurrentTimeMillis());
            // -1 is stored as the sequence number, since this schema keeps no sequences.
            message.setSequenceNumber(-1L);
            message.setMessengerId(messengerConfig.getClusterId());
            // Only a positive reference id is looked up. An id with no row makes session.get
            // return null, which leaves the message without a parent.
            if (xpMessage.getReferenceDatabaseId() > 0) {
                message.setParent(session.get(Message.class, xpMessage.getReferenceDatabaseId()));
            }
            // copy runs before save because it may first save a new Conversation that the message
            // then refers to.
            copy(session, xpMessage, message);
            session.save(message);
            // The file reference is saved after the message, which it points to.
            saveFileRef(session, xpMessage, message);
            return message.getId();
        });
        xpMessage.setDatabaseId(id);
    }

    /**
     * Registers a message without a database id, updates any other; returns its status then.
     */
    @Override
    public int registerOrUpdateMessage(XpMessage xpMessage) throws DbException {
        // A database id of 0 or below means not yet registered.
        if (xpMessage.getDatabaseId() <= 0) {
            registerMessage(xpMessage);
        } else {
            updateMessage(xpMessage);
        }
        // The status is read in a separate transaction after the write, so a new message normally
        // reports MSTATUS_IN_PROCESS.
        MessageInfo info = getMessageInfo(xpMessage.getDatabaseId());
        return info == null ? MSTATUS_UNKNOWN_MESSAGE : info.getStatus();
    }

    @Override
    public void updateMessage(XpMessage xpMessage) throws DbException {
        // MSTATUS_NONE tells updateMessageAndStatus to keep the stored status.
        updateMessageAndStatus(xpMessage, MSTATUS_NONE);
    }

    @Override
    public void updateMessageAndStatus(XpMessage xpMessage, int newStatus) throws DbException {
        inTransaction(13007, "Could not update the message: ", session -> {
            Message message = session.get(Message.class, xpMessage.getDatabaseId());
            if (message == null) {
                // An unknown id is rolled back and reported as DbException 13007.
                throw new IllegalArgumentException("no message with the database id " + xpMessage.getDatabaseId());
            }
            copy(session, xpMessage, message);
            if (newStatus != MSTATUS_NONE) {
                message.setStatus(newStatus);
            }
            saveFileRef(session, xpMessage, message);
            return null;
        });
    }

    /**
     * Schema set, type, adapter, sender and receiver are always overwritten, even with null.
     * Creation time, folder and conversation change only when the XpMessage supplies a value.
     */
    private void copy(Session session, XpMessage xpMessage, Message message) {
        message.setSchemaSet(xpMessage.getSchemaSet());
        message.setMessageType(xpMessage.getMessageType());
        message.setAdapterId(xpMessage.getAdapterId());
        message.setSenderId(xpMessage.getSenderLocalId());
        message.setReceiverId(xpMessage.getReceiverLocalId());
        if (xpMessage.getMessageTimestamp() != null) {
            message.setCreationTime(xpMessage.getMessageTimestamp().getTime());
        }
        File folder = xpMessage.getCurrentContentReferenceFolder();
        if (folder != null) {
            message.setFolder(folder.getAbsolutePath());
        }
        // The conversation is reused by its conversation id when a row exists; otherwise it is
        // created and saved in the same transaction.
        if (xpMessage.getConversationId() != null) {
            Conversation conversation = (Conversation) session.createCriteria(Conversation.class)
                    .add(Restrictions.eq("conversationId", xpMessage.getConversationId()))
                    .setMaxResults(1).uniqueResult();
            if (conversation == null) {
                conversation = new Conversation();
                conversation.setConversationId(xpMessage.getConversationId());
                session.save(conversation);
            }
            message.setConversation(conversation);
        }
    }

    private static void saveFileRef(Session session, XpMessage xpMessage, Message message) {
        // Without a current content reference, the existing file references stay as they are.
        if (xpMessage.getCurrentContentReference() == null) {
            return;
        }
        // Only the first file reference is kept in step, and only its file name; the folder lives
        // on the message itself.
        FileRef fileRef = message.getFileRefs().stream().findFirst().orElse(null);
        if (fileRef == null) {
            fileRef = new FileRef();
            fileRef.setMessage(message);
            // Adding the new reference to the message's collection lets later reads in the same
            // session see it.
            message.getFileRefs().add(fileRef);
        }
        fileRef.setFileName(xpMessage.getCurrentContentReference().getName());
        session.saveOrUpdate(fileRef);
    }

    @Override
    public long getMessageDataID(String messageId) {
        Long id = quietly("Could not read the message: ", session -> {
            Message message = find(session, messageId, null);
            return message == null ? null : message.getId();
        });
        // Both "no such message" and a logged database failure come back as NULL_OBJECT_DB_ID.
        return id == null ? NULL_OBJECT_DB_ID : id;
    }

    @Override
    public long getMessageDataID(String messageId, int direction) {
        Long id = quietly("Could not read the message: ", session -> {
            Message message = find(session, messageId, direction);
            return message == null ? null : message.getId();
        });
        return id == null ? NULL_OBJECT_DB_ID : id;
    }

    @Override
    public int getStatusOfMessage(String messageId, int direction) throws DbException {
        MessageInfo info = getMessageInfo(messageId, direction);
        // An unknown message id and direction give MSTATUS_UNKNOWN_MESSAGE.
        return info == null ? MSTATUS_UNKNOWN_MESSAGE : info.getStatus();
    }

    @Override
    public void updateMessageAdapterId(long messageDataId, String adapterId) {
        change(messageDataId, message -> message.setAdapterId(adapterId));
    }

    /**
     * Finds the message by its database id, or else by message id and direction (a signal has no
     * stored id).
     */
    @Override
    public void updateMessageStatus(long messageDataID, String messageId, int direction, int newStatus) {
        quietly("Could not update the message status: ", session -> {
            // direction is boxed here, so the fallback lookup always filters by direction.
            Message message = messageDataID > 0 ? session.get(Message.class, messageDataID)
                    : find(session, messageId, direction);
            if (message == null) {
                // A message that is not found is logged only at debug level and nothing is
                // changed.
                _log.debug("No stored message " + messageId + " (" + messageDataID + ") for a status update");
            } else {
                message.setStatus(newStatus);
            }
            return null;
        });
    }

    @Override
    public void updateMessageStatusAndLogInfo(long messageDataID, int newStatus, String logInfoText)
            throws SQLException {
        try {
            inTransaction(13007, "Could not update the message status: ", session -> {
                Message message = session.get(Message.class, messageDataID);
                if (message == null) {
                    throw new IllegalArgumentException("no message with the database id " + messageDataID);
                }
                message.setStatus(newStatus);
                message.setLoginfo(logInfoText);
                return null;
            });
        } catch (DbException e) {
            // The DbException is rewrapped as its cause to fit the SQLException this method
            // declares.
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public void updatePackagingId(long id, String packagingId) {
        change(id, message -> message.setPackagingId(packagingId));
    }

    @Override
    public void updateSequenceInfo(XpMessage message) {
        // Always throws, whatever message is passed.
        throw new UnsupportedOperationException("The message carries no sequence information");
    }

    @Override
    public void updateMessageTimeStamp(long messageDataId, Date newDate) {
        // A null date throws inside change and is only logged, leaving the stored time as it was.
        change(messageDataId, message -> message.setMessageTime(newDate.getTime()));
    }

    @Override
    public Date getMessageTime(long messageDataID) {
        return quietly("Could not read the message: ", session -> {
            Message message = session.get(Message.class, messageDataID);
            // An unknown message and a message with no stored time both give null, as does a
            // logged failure.
            return message == null || message.getMessageTime() == null ? null : new Date(message.getMessageTime());
        });
    }

    @Override
    public void setAckReceived(long id) {
        // The acknowledgement marker is stored as the integer 1; removeAckReceived sets it back to
        // 0.
        change(id, message -> message.setAckReceived(1));
    }

    @Override
    public void removeAckReceived(long id) {
        change(id, message -> message.setAckReceived(0));
    }

    /**
     * Returns the database ids of this messenger's messages still in process.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Long> init() throws DbException {
        // Only the ids are projected, ascending, so an empty list means nothing of this cluster is
        // still in process.
        return inTransaction(13010, "Could not read the messages in process: ",
                session -> (List<Long>) session.createCriteria(Message.class)
                        .add(Restrictions.eq("status", MSTATUS_IN_PROCESS))
                        .add(Restrictions.eq("messengerId", messengerConfig.getClusterId()))
                        .setProjection(Projections.id()).addOrder(Order.asc("id")).list());
    }

    /**
     * Stores the test message that the other DAOs' checks hang their test rows on.
     */
    @Override
    public void dbConsistencyCheck() throws DbException {
        inTransaction(13041, "DB Consistency check for table 'MESSAGE' failed. Reason: ", session -> {
            Message message = new Message();
            message.setMessageId(TEST_MESSAGE_ID);
            message.setInbound(DIRECTION_OUTBOUND);
            message.setStatus(MSTATUS_IN_PROCESS);
            message.setTestflag(1);
            // The times are 0 and the test flag is set, so the row is easy to tell apart from real
            // traffic.
            message.setMessageTime(0L);
            message.setCreationTime(0L);
            message.setSequenceNumber(-1L);
            message.setMessengerId(messengerConfig.getClusterId());
            // session.save returns the generated id, which inTransaction passes back and this
            // method discards.
            return session.save(message);
        });
    }

    @Override
    public void dbCleanup() throws DbException {
        // getMessageDataID picks the lowest-id test message, so one cleanup removes one test row.
        deleteFromMessage(getMessageDataID(TEST_MESSAGE_ID));
    }

    @Override
    public int deleteFromMessage(long messageDataID) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            int result = deleteFromMessage(messageDataID, session);
            trans.commit();
            return result;
        } catch (DbException e) {
            rollbackTransaction(trans);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * Runs in the caller's session and transaction; the message's queue, log and file rows must be
     * gone already.
     */
    @Override
    public int deleteFromMessage(long messageDataId, Session hibernateSession) throws DbException {
        try {
            // A bulk HQL delete returns the number of rows removed, which is 0 for an unknown id.
            return hibernateSession.createQuery("delete " + Message.class.getName() + " m where m.id=?0")
                    .setParameter(0, messageDataId).executeUpdate();
        } catch (Exception e) {
            throw new DbException(13053, "Could not delete the message from Database: " + e);
        }
    }

    @Override
    public long getNumberOfPredecessors(long adapterId, long sequence) {
        throw unsupportedSequence();
    }

    @Override
    public long getSeqOfLastOKMSG(long adapterId) {
        throw unsupportedSequence();
    }

    @Override
    public long getMaxSequence(long adapterId, long sequence) {
        throw unsupportedSequence();
    }

    @Override
    public void updateSequenceNumber(long outboundAdapterId, long outboundSequence) {
        throw unsupportedSequence();
    }

    @Override
    public boolean isSequenceDuplicated(long adapterId, long seqno, long messageId, int direction) {
        throw unsupportedSequence();
    }

    @Override
    public boolean hasFirstMSG(long adapterId, long direction) {
        throw unsupportedSequence();
    }

    /**
     * The exception is returned rather than thrown, so each unsupported override is a single throw
     * statement.
     */
    private static UnsupportedOperationException unsupportedSequence() {
        return new UnsupportedOperationException("The messenger database keeps no sequences by numeric adapter id");
    }
}
