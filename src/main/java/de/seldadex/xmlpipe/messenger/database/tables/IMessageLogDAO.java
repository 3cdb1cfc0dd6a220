/*
 * Declares access to the per-message process log: writing entries, deleting them alone or inside a
 * caller's transaction, reading them as detail items, and a consistency check with its cleanup.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messagemonitor.MessageDetailItem;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

import org.hibernate.Session;

/**
 * The MESSAGE_LOG table: the process log entries of the messages.
 */
public interface IMessageLogDAO {

    void dbConsistencyCheck() throws DbException;

    /**
     * Writes a log entry at the reference time; a failure is only logged.
     */
    void log2db(int messageCode, long messageDataID, String description);

    /**
     * Unlike log2db, this takes an explicit timestamp and declares DbException, so the caller sees
     * failures.
     */
    void writeLog2db(int messageCode, long messageDataID, long timestamp, String description) throws DbException;

    void dbCleanup() throws DbException;

    /**
     * This variant has no session parameter, unlike the overload below.
     */
    int deleteFromMessageLog(long messageDataId) throws DbException;

    /**
     * Runs in the caller's session and transaction.
     */
    int deleteFromMessageLog(long messageDataId, Session hibernateSession) throws DbException;

    List<MessageDetailItem> getDetails(long messageDataID) throws DbException;
}
