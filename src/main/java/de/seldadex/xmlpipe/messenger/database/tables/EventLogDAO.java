/*
 * Removes old successful system events from the EVENTS table in one native-SQL bulk delete. The
 * delete runs in its own session and transaction, and a failure is rolled back and reported as
 * DbException 13059.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

/**
 * The EVENTS table: the messenger's system events; severity 0 marks an OK event.
 */
@Component
public class EventLogDAO extends BaseDAO implements IEventLogDAO {

    /**
     * Public, so callers share the value that marks an OK event.
     */
    public static final int SEVERITY_OK = 0;

    /**
     * Only rows with the OK severity and an EVENT_TIME strictly before the cutoff match. Events of
     * any other severity are never removed here.
     */
    private static final String SQL_DELETE_OLD_OK_EVENTS = "DELETE FROM EVENTS WHERE SEVERITY=? AND EVENT_TIME<?";

    public EventLogDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        super(hibernateSessionFactory, folders);
    }

    @Override
    public int deleteOldOKEvents(long maxAgeMillis) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // maxAgeMillis is bound as an absolute cutoff compared against EVENT_TIME. With a
            // cutoff of 1000, an event at 999 is deleted and one at 1000 is kept. The returned
            // count comes straight from executeUpdate.
            int deleted = session.createNativeQuery(SQL_DELETE_OLD_OK_EVENTS)
                    .setParameter(1, SEVERITY_OK).setParameter(2, maxAgeMillis).executeUpdate();
            trans.commit();
            return deleted;
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13059, "Could not delete old OK events from Database: " + e);
        } finally {
            closeSession(session);
        }
    }
}
