/*
 * Persists external adapter registrations in the ADAPTER table through native SQL and rebuilds
 * them as AdapterInfo objects. Reading, saving and deleting each open their own session through
 * BaseDAO, and the two writes also their own transaction; all release them in finally blocks. The
 * ten columns keep one fixed order that the select, the insert and the positional reads all share.
 * Boolean capabilities travel as 0 or 1 through flag and value. Saving replaces a registration by
 * deleting and re-inserting its row inside one transaction.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Component;

/**
 * The ADAPTER table: one row per registered external adapter. A {@code ws:}/{@code wss:} address
 * is read back as a {@link WebSocketAdapterInfo}.
 */
@Component
public class AdapterDAO extends BaseDAO implements IAdapterDAO {

    /**
     * The order here fixes the positions: loadAdapters reads columns[0] to columns[9] and
     * saveAdapter binds parameters 1 to 10 in this same order, so moving or adding a column means
     * changing both places.
     */
    private static final String COLUMNS = "ADAPTER_ID, ADDRESS, SUPPORTS_ACKNOWLEDGEMENTS, SUPPORTS_ATTACHMENTS, "
            + "ACCEPTS_PARTNER_CHANGE_EVENTS, ACCEPTS_PARTNER_CERTIFICATE_CHANGE_EVENTS, "
            + "ACCEPTS_AGREEMENT_CHANGE_EVENTS, SUPPORTS_STATUS_RESPONSES, SUPPORTS_ERROR_NOTIFICATIONS, MAXIMUM_THREADS";
    /**
     * Sorting by ADAPTER_ID gives a stable load order from one call to the next.
     */
    private static final String SQL_SELECT = "SELECT " + COLUMNS + " FROM ADAPTER ORDER BY ADAPTER_ID";
    /**
     * Eleven placeholders: the ten shared columns, then REGISTRATION_TIME as parameter 11, which
     * SQL_SELECT never reads back.
     */
    private static final String SQL_INSERT = "INSERT INTO ADAPTER (" + COLUMNS
            + ", REGISTRATION_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Shared by saveAdapter, which deletes before inserting, and by deleteAdapter.
     */
    private static final String SQL_DELETE = "DELETE FROM ADAPTER WHERE ADAPTER_ID=?";

    public AdapterDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        super(hibernateSessionFactory, folders);
    }

    /** The kind of adapter info its address asks for. */
    public static AdapterInfo newAdapterInfo(String id, String address) {
        String lower = address.toLowerCase(Locale.ROOT);
        return lower.startsWith("ws://") || lower.startsWith("wss://") ? new WebSocketAdapterInfo(id, address)
                : new AdapterInfo(id, address);
    }

    @Override
    public List<AdapterInfo> loadAdapters() throws DbException {
        Session session = null;
        try {
            session = createNewSession();
            List<AdapterInfo> adapters = new ArrayList<>();
            // A native query over several columns without a result mapping yields each row as an
            // Object[] in select order.
            for (Object row : session.createNativeQuery(SQL_SELECT).list()) {
                Object[] columns = (Object[]) row;
                AdapterInfo adapter = newAdapterInfo((String) columns[0], (String) columns[1]);
                adapter.setSupportsAcknowledgements(flag(columns[2]));
                adapter.setSupportsAttachments(flag(columns[3]));
                adapter.setAcceptsPartnerChangeEvents(flag(columns[4]));
                adapter.setAcceptsPartnerCertificateChangeEvents(flag(columns[5]));
                adapter.setAcceptsAgreementChangeEvents(flag(columns[6]));
                adapter.setSupportsStatusResponses(flag(columns[7]));
                adapter.setSupportsErrorNotifications(flag(columns[8]));
                // Casting to Number accepts whatever numeric type the driver returns for the
                // column, such as Integer, Long or BigDecimal.
                adapter.setMaximumThreads(((Number) columns[9]).intValue());
                adapters.add(adapter);
            }
            return adapters;
        } catch (Exception e) {
            // Any failure becomes DbException 13080 and the partly built list is dropped, for
            // example a failed cast or a null column value. The finally block still closes the
            // session.
            throw new DbException(13080, "Could not read the adapter registrations from Database: " + e);
        } finally {
            closeSession(session);
        }
    }

    @Override
    public void saveAdapter(AdapterInfo adapter) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            // Deleting first gives replace semantics under the same id. Both statements share the
            // transaction, so a failing insert rolls back and the old row stays.
            session.createNativeQuery(SQL_DELETE).setParameter(1, adapter.getId()).executeUpdate();
            session.createNativeQuery(SQL_INSERT)
                    .setParameter(1, adapter.getId())
                    .setParameter(2, adapter.getAddress())
                    .setParameter(3, value(adapter.supportsAcknowledgements()))
                    .setParameter(4, value(adapter.supportsAttachments()))
                    .setParameter(5, value(adapter.acceptsPartnerChangeEvents()))
                    .setParameter(6, value(adapter.acceptsPartnerCertificateChangeEvents()))
                    .setParameter(7, value(adapter.acceptsAgreementChangeEvents()))
                    .setParameter(8, value(adapter.supportsStatusResponses()))
                    .setParameter(9, value(adapter.supportsErrorNotifications()))
                    .setParameter(10, adapter.getMaximumThreads())
                    .setParameter(11, System.currentTimeMillis())
                    .executeUpdate();
            trans.commit();
        } catch (Exception e) {
            // rollbackTransaction accepts null, which covers a failure in createNewSession before
            // any transaction exists.
            rollbackTransaction(trans);
            throw new DbException(13081, "Could not store the registration of adapter " + adapter.getId() + ": " + e);
        } finally {
            closeSession(session);
        }
    }

    @Override
    public boolean deleteAdapter(String adapterId) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            int deleted = session.createNativeQuery(SQL_DELETE).setParameter(1, adapterId).executeUpdate();
            trans.commit();
            // The update count tells whether a row existed: 1 gives true, 0 for an unknown id
            // gives false.
            return deleted > 0;
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13082, "Could not delete the registration of adapter " + adapterId + ": " + e);
        } finally {
            closeSession(session);
        }
    }

    /**
     * Any non-zero number counts as true, so 1 and -1 both give true. A null column throws
     * NullPointerException, which loadAdapters wraps.
     */
    private static boolean flag(Object column) {
        return ((Number) column).intValue() != 0;
    }

    /**
     * The inverse of flag, used for parameters 3 to 9 of the insert.
     */
    private static int value(boolean flag) {
        return flag ? 1 : 0;
    }
}
