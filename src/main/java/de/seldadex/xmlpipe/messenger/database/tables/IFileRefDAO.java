package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.File;

import org.hibernate.Session;

/**
 * The FILE_REF table and the folder of a message: where a message's files are.
 */
public interface IFileRefDAO {

    /**
     * Deletes the file references of the message in the caller's session and transaction.
     */
    int deleteFromFileRef(long messageDataId, Session session) throws DbException;

    /**
     * Stores the folder where the message's files now are.
     */
    void updateMessageFolder(long messageDataId, File folder) throws DbException;

    /**
     * Stores the name of the message's payload file in its folder.
     */
    void updateMessageFileReference(long messageDataId, String fileName) throws DbException;
}
