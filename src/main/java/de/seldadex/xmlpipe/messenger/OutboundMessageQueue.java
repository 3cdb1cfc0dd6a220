/*
 * Removes one entry from the outbound queue through an injected queueing DAO, then flushes the
 * Hibernate session so the removal reaches the database before the caller runs its next statements
 * in the same session.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.List;

import org.hibernate.Session;
import org.springframework.stereotype.Service;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

/**
 * The outbound queue over OUTBOUND_QUEUE. Messages and signals have a DAO each; they share the
 * table, so either removes a row.
 */
@Service
public class OutboundMessageQueue implements IOutboundMessageQueue {

    private final IOutboundQueueingDAO outboundQueueingDAO;

    public OutboundMessageQueue(List<IOutboundQueueingDAO> outboundQueueingDAOs) {
        // Only the first injected DAO is used; with an empty list, get(0) throws and the bean
        // cannot be built.
        this.outboundQueueingDAO = outboundQueueingDAOs.get(0);
    }

    @Override
    public boolean deleteFromOutboundQueue(long messageDataId, String receiverId, Session session) throws DbException {
        boolean deleted = outboundQueueingDAO.deleteFromOutboundQueue(messageDataId, session);
        // the row goes before the caller's next statements (e.g. a bulk delete of the message)
        session.flush();
        // The DAO's answer is passed on unchanged; the flush happens whether or not a row was
        // removed.
        return deleted;
    }
}
