/*
 * Periodic database cleanup run through the CleanupThread base. Each pass takes one reference time
 * and then runs three steps in order. First it deletes top-level messages older than the
 * configured database age. Then it deletes PING messages in a window from 72 to 24 hours before
 * the reference time. Last it removes OK events older than the configured event age. Messages are
 * read in pages of at most 1000, oldest first. Each page continues after the last message time of
 * the one before. Each message, its children and its rows in related tables are deleted in a
 * separate session and transaction, so one failure does not undo the others.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.CleanupThread;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXBException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.ApplicationEventPublisher;

public class DBCleanupThread extends CleanupThread
{
    private static final Logger LOG = LogManager.getLogger("Messenger.DBCleanupThread");

    /**
     * Page size: each deleteMessages call handles at most this many top-level messages.
     */
    private static final int DEFAULT_MAX_RESULTS = 1000;

    private static final int DEFAULT_FETCH_SIZE = 100;

    /**
     * After this many failed deletions in one page, the page is abandoned and the returned
     * sentinel ends the caller's loop.
     */
    private static final int ACCEPTED_ERRORS = 100;

    /**
     * Sentinel meaning either no lower time bound (as input) or nothing more to do (as output).
     */
    private static final long EMPTY_MESSAGE_TIME = -1;

    private final IFileRefDAO _fileRefDAO;

    private final IMDNDataDAO _mdnDataDAO;

    private final IMessageLogDAO _messageLogDAO;

    private final IInboundMessageQueue inboundMessageQueue;

    private final IOutboundMessageQueue outboundMessageQueue;

    private final IMessageDAO _messageDAO;

    private final IEventLogDAO _eventLogDAO;

    private final IHibernateSessionFactory _hibernateSessionFactory;

    public DBCleanupThread(IHibernateSessionFactory hibernateSessionFactory, IMessengerConfig messengerConfig,
        IReferenceDateTask referenceDateTask,
        final IFileRefDAO fileRefDAO, final IMDNDataDAO mdnDataDAO, final IMessageLogDAO messageLogDAO,
        final IMessageDAO messageDAO, final IEventLogDAO eventLogDAO,
        final ApplicationEventPublisher applicationEventPublisher, final IInboundMessageQueue inboundMessageQueue,
        final IOutboundMessageQueue outboundMessageQueue)
    {
        super(applicationEventPublisher, messengerConfig, referenceDateTask, "DBCleanup");
        this._fileRefDAO = fileRefDAO;
        this._mdnDataDAO = mdnDataDAO;
        this._messageLogDAO = messageLogDAO;
        this._messageDAO = messageDAO;
        this._eventLogDAO = eventLogDAO;
        this._hibernateSessionFactory = hibernateSessionFactory;
        this.inboundMessageQueue = inboundMessageQueue;
        this.outboundMessageQueue = outboundMessageQueue;
    }

    @Override
    protected Logger getLogger()
    {
        return LOG;
    }

    /**
     * Age cutoffs use the reference time task, while the durations in the logs use the system
     * clock. An exception that escapes one step skips the steps after it and is logged by message
     * only.
     */
    @Override
    protected void doCleanup()
    {
        try
        {
            // Get the current millis value
            final long now = getReferenceDateTask().getReferenceCurrentTimeMillis();

            deleteOldMessageEntries(now);

            deleteOldPingentries(now);

            deleteOldOKEvents(now);
        }
        catch (final Exception ex)
        {
            LOG.error(String.format("An Error happend while processing DB cleanup %s", ex.getMessage()));
        }
    }

    private void deleteOldPingentries(final long now)
    {
        // Keep the ping data of the last 24 hours
        long pingMaxAge = now - 24 * 60 * 60 * 1000L;

        // Only look at ping data up to 48 hours older than that
        long pingMinAge = pingMaxAge - 48 * 60 * 60 * 1000L;

        LOG.info("will delete all PING/PONG data older than " + new Date(pingMaxAge) + ", but younger than "
            + new Date(pingMinAge));
        long deletePingsStart = System.currentTimeMillis();

        // Counter wrapper, incremented inside deleteMessages
        final AtomicInteger pingsDeleted = new AtomicInteger(0);

        long lastUsedMessageTimeForPings = pingMinAge;
        // Each call returns the time of the last message it processed, which becomes the next
        // page's exclusive lower bound. The loop ends when a call finds no rows, or returns the
        // sentinel after too many errors or a failure before any row.
        do
        {
            LOG.debug("... " + pingsDeleted.get() + " ping entries already deleted.");
            lastUsedMessageTimeForPings = deleteMessages(lastUsedMessageTimeForPings, pingMaxAge, pingsDeleted, true);
        }
        while (lastUsedMessageTimeForPings != EMPTY_MESSAGE_TIME);

        // Print out the duration
        final long deletedPingsEnd = System.currentTimeMillis();
        final long deletePingsDiff = deletedPingsEnd - deletePingsStart;
        // Whole seconds rounded down; 0 and 1 both print "second".
        final int deletePingsSeconds = (int) deletePingsDiff / 1000;
        final StringBuilder deletePingsSB = new StringBuilder();
        deletePingsSB.append(pingsDeleted.get());
        deletePingsSB.append(" ping entries deleted in ");
        deletePingsSB.append(deletePingsSeconds);
        deletePingsSB.append(deletePingsSeconds > 1 ? " seconds" : " second");
        LOG.info(deletePingsSB.toString());
    }

    private void deleteOldMessageEntries(final long now)
    {
        long deleteMessagesStart = System.currentTimeMillis();

        // Counter wrapper, incremented inside deleteMessages
        AtomicInteger messagesDeleted = new AtomicInteger(0);

        long messageMaxAge = getMaxDatabaseAge(now);
        LOG.info("will delete all data older than " + new Date(messageMaxAge));

        // Starting from the sentinel leaves the first page without a lower bound, so the oldest
        // message of all comes first.
        long lastUsedMessageTimeForMessages = EMPTY_MESSAGE_TIME;
        do
        {
            LOG.debug("... " + messagesDeleted.get() + " message entries already deleted.");
            lastUsedMessageTimeForMessages = deleteMessages(lastUsedMessageTimeForMessages, messageMaxAge,
                messagesDeleted, false);
        }
        while (lastUsedMessageTimeForMessages != EMPTY_MESSAGE_TIME);

        // Print out the duration
        final long deleteMessagesEnd = System.currentTimeMillis();
        final long deleteMessagesDiff = deleteMessagesEnd - deleteMessagesStart;
        final int deleteMessagesSeconds = (int) deleteMessagesDiff / 1000;
        final StringBuilder deleteMessagesSB = new StringBuilder();
        deleteMessagesSB.append(messagesDeleted.get());
        deleteMessagesSB.append(" message entries deleted in ");
        deleteMessagesSB.append(deleteMessagesSeconds);
        deleteMessagesSB.append(deleteMessagesSeconds > 1 ? " seconds" : " second");
        LOG.info(deleteMessagesSB.toString());
    }

    private void deleteOldOKEvents(final long now)
    {
        long eventsMaxAge = getMaxOKEventsAge(now);
        try
        {
            // The DAO's return value is logged as the count; any failure is logged and the pass
            // goes on.
            LOG.info("Deleted " + _eventLogDAO.deleteOldOKEvents(eventsMaxAge) + " ok events from EVENTS");
        }
        catch (final Exception ex)
        {
            LOG.error("An Error happend while deleting OK Events.", ex);
        }
    }

    private long getMaxOKEventsAge(final long now)
    {
        // A day has 86.400.000 millis
        // Delete events, those are older than 2 days
        long days = 2;
        try
        {
            // Stays at 2 days if the config cannot be read. Example: days = 2 gives 172,800,000
            // ms, so the cutoff is now − 172,800,000.
            days = getMessengerConfig().getOkEventAge();
        }
        catch (Exception e1)
        {
            LOG.error("Could not read messenger config");
        }

        long maxAgeMillis = 86400000L * days;
        return now - maxAgeMillis;
    }

    private long getMaxDatabaseAge(final long now)
    {
        // Delete automatically all data older than 365 days
        long days = 365;
        try
        {
            // Stays at 365 days if the config cannot be read, which gives a cutoff of now −
            // 31,536,000,000 ms.
            days = getMessengerConfig().getDatabaseMaxAge();
        }
        catch (Exception e1)
        {
            LOG.error("Could not read messenger config");
        }

        long maxAgeMillis = 86400000L * days;
        return now - maxAgeMillis;
    }

    @Override
    protected boolean isCleanupEnabled()
    {
        try
        {
            // Only a JAXBException while reading the config turns cleanup off; other exceptions
            // propagate to the caller.
            return getMessengerConfig().isDeleteDatabase();
        }
        catch (final JAXBException e)
        {
            return false;
        }
    }

    @Override
    public String getServiceName()
    {
        return "DBCleanupThread";
    }

    private Session createNewSession()
    {
        return _hibernateSessionFactory.createNewSession();
    }

    @SuppressWarnings("resource")
    private long deleteMessages(final long lastDeletedMessageTime, final long maxAge,
        final AtomicInteger messagesDeleted, final boolean pings)
    {
        long lastUsedMessageTime = EMPTY_MESSAGE_TIME;

        // The outer session only reads the page. Each deletion runs in its own sub-session below,
        // so a failure rolls back just that one message.
        try (Session session = createNewSession())
        {
            // a transaction keeps the scroll open while children load lazily
            session.beginTransaction();
            final Criteria crit = session.createCriteria(Message.class);

            if (pings)
            {
                // The ping mode narrows the search to PING messages of the callalor schema set;
                // otherwise every message type qualifies.
                crit.add(Restrictions.eq("schemaSet", "callalor"));
                crit.add(Restrictions.eq("messageType", "PING"));
            }

            // only delete messages older than maxAge
            crit.add(Restrictions.lt("messageTime", Long.valueOf(maxAge)));
            // only delete messages newer than the last processed message time
            if (lastDeletedMessageTime != EMPTY_MESSAGE_TIME)
            {
                crit.add(Restrictions.gt("messageTime", Long.valueOf(lastDeletedMessageTime)));
            }
            // only delete parents (todo: mark messages for deletion in DB)!!!
            crit.add(Restrictions.isNull("parent"));

            // delete first the oldest messages
            crit.addOrder(Order.asc("messageTime"));

            // retrieve only DEFAULT_MAX_RESULTS from the database
            crit.setFetchSize(DEFAULT_FETCH_SIZE);
            crit.setMaxResults(DEFAULT_MAX_RESULTS);
            crit.setCacheMode(org.hibernate.CacheMode.IGNORE);

            // Forward-only scrolling with a fetch size of 100 streams the up to 1000 rows without
            // loading them all at once. IGNORE keeps these reads out of the second-level cache.
            ScrollableResults scrollableResults = crit.scroll(org.hibernate.ScrollMode.FORWARD_ONLY);

            int errors = 0;
            int count = 0;
            while (scrollableResults.next())
            {
                if (errors == ACCEPTED_ERRORS)
                {
                    LOG.error("Breaking cleanup job after getting " + ACCEPTED_ERRORS + " errors.");
                    lastUsedMessageTime = EMPTY_MESSAGE_TIME;
                    break;
                }

                final Message msg = (Message) scrollableResults.get(0);

                Transaction transaction = null;
                try (Session subSession = createNewSession())
                {
                    transaction = subSession.beginTransaction();
                    // Set before the deletion, so a message that fails to delete still moves the
                    // next page's lower bound past it and is not retried in this pass.
                    lastUsedMessageTime = msg.getMessageTime();
                    final int deletedEntries = deleteMessage(msg, subSession);
                    // Flushing before clear makes sure the deletes are sent before the session is
                    // emptied and the transaction committed.
                    subSession.flush();
                    subSession.clear();
                    transaction.commit();
                    // Counted only after a successful commit. The count includes children, not
                    // just top-level messages.
                    messagesDeleted.addAndGet(deletedEntries);
                }
                catch (final Exception e)
                {
                    LOG.error("Could not delete message with message id '" + msg.getMessageId() + "' and database id "
                        + msg.getId(), e);
                    errors++;
                    if (transaction != null)
                    {
                        try
                        {
                            transaction.rollback();
                        }
                        catch (Exception e1)
                        {
                            // Do nothing
                        }
                    }
                }
                count++;
                // Clearing the outer session every 100 rows keeps already-processed Message
                // objects from piling up in memory during the scroll.
                if (count % 100 == 0)
                {
                    session.clear();
                }
            }
        }
        catch (final Exception ex)
        {
            // After an exception, the time of the last message reached so far is returned, so the
            // caller's loop carries on from that point. If no row was reached, the sentinel ends
            // the loop.
            LOG.error("An Error happend while deleting Messages.", ex);
        }
        return lastUsedMessageTime;
    }

    /**
     * Works depth first and returns how many Message rows it removed. For example, a parent with
     * two childless children returns 3.
     */
    int deleteMessage(final Message msg, final Session session) throws DbException
    {
        int result = 0;

        Set<Message> children = msg.getChildren();
        if (children != null)
        {
            for (Message child : children)
            {
                result += deleteMessage(child, session);
            }
        }

        // Dependent rows in the queues, MDN data, file references and message log are deleted
        // before the message row itself. All of it runs in the caller's session, so it commits or
        // rolls back together.
        inboundMessageQueue.deleteFromInboundQueue(msg.getId(), msg.getAdapterId(), session);
        outboundMessageQueue.deleteFromOutboundQueue(msg.getId(), msg.getReceiverId(), session);
        _mdnDataDAO.deleteMDNData(msg.getId(), session);
        _fileRefDAO.deleteFromFileRef(msg.getId(), session);
        _messageLogDAO.deleteFromMessageLog(msg.getId(), session);
        _messageDAO.deleteFromMessage(msg.getId(), session);

        result++;
        return result;
    }
}
