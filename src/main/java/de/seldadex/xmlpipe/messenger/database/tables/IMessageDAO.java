package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.hibernate.Criteria;
import org.hibernate.Session;

@SuppressWarnings("unused")
public interface IMessageDAO {

    String SEPARATOR = "\t";
    /**
     * Negative unique IDs beyond this bound belong to signals rather than stored messages.
     */
    int SIGNAL_ID_THRESHOLD = -1000;

    /**
     * This is not a stored status. Passing it to updateMessageAndStatus leaves the current status
     * unchanged.
     */
    int MSTATUS_NONE = -1;
    int MSTATUS_UNKNOWN_MESSAGE = 0;
    int MSTATUS_IN_PROCESS = 1;
    int MSTATUS_IN_TRANSIT = 2;
    int MSTATUS_OK = 3;
    int MSTATUS_FAILED = 4;
    int MSTATUS_ARCHIVED = 5;
    int MSTATUS_RESOLVED = 6;

    /**
     * Lists every status value, including MSTATUS_NONE, so it must be extended whenever a status
     * constant is added.
     */
    int[] MSTATUSES = new int[]{
            MSTATUS_NONE,
            MSTATUS_UNKNOWN_MESSAGE,
            MSTATUS_IN_PROCESS,
            MSTATUS_IN_TRANSIT,
            MSTATUS_OK,
            MSTATUS_FAILED,
            MSTATUS_ARCHIVED,
            MSTATUS_RESOLVED
            };

    /**
     * These statuses count as failures, so a resolved message is still grouped with the failed
     * ones.
     */
    int[] MSTATUSES_FAILED = new int[]{
            MSTATUS_FAILED,
            MSTATUS_RESOLVED
            };

    /**
     * Direction values stored with a message. Lookups by message ID and direction expect one of
     * these two.
     */
    int DIRECTION_OUTBOUND = 0;
    int DIRECTION_INBOUND = 1;

    /**
     * getMessageDataID returns this when no message matches. The dbCleanup methods pass the result
     * on unchecked, so -1 becomes an ordinary lookup key there.
     */
    long NULL_OBJECT_DB_ID = -1;

    /**
     * Fallback capacity of MESSAGE_LOG.ADDITIONAL_TEXT. MessageLogDAO keeps it when the database
     * metadata reports no column size.
     */
    int MAX_LOGINFO_SIZE_128 = 128;

    /**
     * Returns the message meta data for the message with the given database ID.
     */
    MessageInfo getMessageInfo(long messageDataID) throws DbException;

    List<MessageInfo> getReferenceMessageInfos(long messageDataID) throws DbException;

    MessageInfo getMessageInfo(Message message);

    /**
     * Returns the basic message meta data for the message with the given message ID and direction.
     */
    MessageInfo getMessageInfo(String messageId, int direction) throws DbException;

    /**
     * Gets all MessageInfos that match the given filter criteria and invokes the given Consumer with each one.
     *
     * @param criteriaConfigurer a function used to configure the Criteria used to filter the returned Messages
     * @param action a Consumer to process each matching MessageInfo
     */
    void batchMessagesOperation(Consumer<Criteria> criteriaConfigurer, Consumer<MessageInfo> action) throws DbException;

    /**
     * Returns the sender of the message.
     */
    String getSenderOfMessage(long messageDataID) throws DbException;

    /**
     * Returns the ID for the adapter that transferred/transfers the message with this database ID.
     */
    String getAdapterId(long messageDataID) throws DbException;

    String getTransferId(long messageDataID) throws DbException;

    void registerMessage(XpMessage message) throws DbException;

    int registerOrUpdateMessage(XpMessage message) throws DbException;

    void updateMessage(XpMessage message) throws DbException;

    /**
     * Returns the database ID for the message with the given message ID.
     *
     * @return the requested database ID, or NULL_OBJECT_DB_ID if no such message exists
     */
    long getMessageDataID(String messageId);

    /**
     * Returns the database ID for the message with the given message ID and direction.
     *
     * @return the requested database ID, or NULL_OBJECT_DB_ID if no such message exists
     */
    long getMessageDataID(String messageId, int direction);

    /**
     * Updates message data and (possibly) updates the message status.
     *
     * @param message The message containing the message data to be stored.
     * @param newStatus If newStatus is not MSTATUS_NONE, update the message status to newStatus.
     * If newStatus is MSTATUS_NONE, don't modify the message status.
     */
    void updateMessageAndStatus(XpMessage message, int newStatus) throws DbException;

    int getStatusOfMessage(String messageId, int direction) throws DbException;

    void updateMessageAdapterId(long messageDataId, String adapterId);

    /**
     * Sets the status of the message; direction is one of the DIRECTION_* values.
     */
    void updateMessageStatus(long messageDataID, String messageId, int direction, int newStatus);

    /**
     * Updates the status of the given message and stores the given log information.
     */
    void updateMessageStatusAndLogInfo(long messageDataID, int newStatus, String logInfoText) throws SQLException;

    void updatePackagingId(long id, String packagingId);

    void updateSequenceInfo(XpMessage message) throws DbException;

    void updateMessageTimeStamp(long messageDataId, Date newDate);

    Date getMessageTime(long messageDataID);

    void setAckReceived(long id);

    void removeAckReceived(long id);

    List<Long> init() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    int deleteFromMessage(long messageDataID) throws DbException;

    int deleteFromMessage(long messageDataId, Session hibernateSession) throws DbException;

    /**
     * Returns the number of messages between last sent ok with current sequence number and current sequence number.
     *
     * @param adapterId The ID of the outbound adapter for which the message is being sent.
     * @param sequence  The current sequence number for the adapter.
     */
    long getNumberOfPredecessors(long adapterId, long sequence) throws DbException;

    long getSeqOfLastOKMSG(long adapterId) throws DbException;

    long getMaxSequence(long adapterId, long sequence) throws DbException;

    void updateSequenceNumber(long outboundAdapterId, long outboundSequence) throws DbException;

    boolean isSequenceDuplicated(long adapterId, long seqno, long messageId, int direction) throws DbException;

    boolean hasFirstMSG(long adapterId, long direction) throws DbException;
}
