package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;

import org.hibernate.Session;

/**
 * The MDN_DATA table: the receipt (MDN) data stored for messages.
 */
public interface IMDNDataDAO {

    /**
     * Deletes the MDN data of the message in the caller's session and transaction.
     */
    int deleteMDNData(long messageDataId, Session session) throws DbException;
}
