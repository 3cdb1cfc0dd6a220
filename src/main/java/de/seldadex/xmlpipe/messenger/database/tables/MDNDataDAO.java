/*
 * Removes the receipt data of a message from MDN_DATA with one native-SQL delete that runs in the
 * session and transaction the caller passes in. There is no commit here; a failure becomes
 * DbException 13058 and the caller decides whether to roll back.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

import org.hibernate.Session;
import org.springframework.stereotype.Component;

/**
 * The MDN_DATA table: the receipt (MDN) data stored for messages.
 */
@Component
public class MDNDataDAO extends BaseDAO implements IMDNDataDAO {

    /**
     * Matches on MESSAGE_ID and binds the numeric messageDataId to it, so all rows of that message
     * are removed.
     */
    private static final String SQL_DELETE_MDN_DATA = "DELETE FROM MDN_DATA WHERE MESSAGE_ID=?";

    public MDNDataDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        super(hibernateSessionFactory, folders);
    }

    @Override
    public int deleteMDNData(long messageDataId, Session session) throws DbException {
        try {
            // Returns the number of rows deleted, which is 0 when the message has no receipt data.
            return session.createNativeQuery(SQL_DELETE_MDN_DATA).setParameter(1, messageDataId).executeUpdate();
        } catch (Exception e) {
            throw new DbException(13058, "Could not delete MDN data from Database: " + e);
        }
    }
}
