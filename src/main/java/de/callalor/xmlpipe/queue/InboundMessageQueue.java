/*
 * Keeps every queued inbound message in three places that change together: the queued map, the
 * metadata cache and the database table behind the DAO. A single daemon thread ticks every 250 ms,
 * and a tick scans only once the configured scan time has passed since the previous scan ended. A
 * scan collects the due messages and sorts them. It submits one task per message to a cached pool
 * while the adapter's running count is below its maximum. The callback handed to each task clears
 * the in-delivery mark, starts the retry interval and releases both thread counts. Deleting
 * removes a message from all three places.
 */
package de.callalor.xmlpipe.queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;

/**
 * The inbound queue. The ids of the queued messages are held here, the messages themselves in
 * {@link QueueMetaDataCache} (restored from their {@code xp-queue.dat} when evicted), the rows in
 * INBOUND_QUEUE. At the scan interval of the settings the due messages go, in their
 * {@code compareTo} order, to their adapters, at most as many at once per adapter as its maximum
 * threads allow.
 */
@Service
public class InboundMessageQueue implements IInboundMessageQueue {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.InboundMessageQueue");
    /**
     * The scanner wakes this often only to compare the clock with nextScan, so scans keep to the
     * configured interval within a quarter second.
     */
    private static final long TICK_MILLIS = 250;
    /**
     * Used when the settings cannot be read.
     */
    private static final int DEFAULT_SCAN_SECONDS = 10;

    private final IInboundQueueingDAO inboundQueueingDAO;
    private final QueueMetaDataCache queueMetaDataCache;
    private final InboundQueueMessageFactory inboundQueueMessageFactory;
    /**
     * The task factory itself takes this queue (see QueueConfiguration), so it is fetched from the
     * provider at each submit instead of being injected directly.
     */
    private final ObjectProvider<QueueMessageSendingInboundTaskFactory> taskFactory;
    private final IAdapterRegistry adapterRegistry;
    private final IMessengerConfig messengerConfig;
    private final IReferenceDateTask referenceDateTask;

    /** database id → time queued */
    private final Map<Long, Long> queued = new ConcurrentHashMap<>();
    /** adapter id → deliveries running */
    private final Map<String, AtomicInteger> running = new ConcurrentHashMap<>();
    private final ScheduledExecutorService scanner = Executors.newSingleThreadScheduledExecutor(
            r -> daemon(r, "InboundQueueScan"));
    /**
     * The pool has no bound of its own; the per-adapter limits in scan cap how many tasks run.
     */
    private final ExecutorService deliveries = Executors.newCachedThreadPool(r -> daemon(r, "InboundQueueDelivery"));
    /**
     * Starts at 0, so the first tick scans at once.
     */
    private volatile long nextScan;

    public InboundMessageQueue(IInboundQueueingDAO inboundQueueingDAO, QueueMetaDataCache queueMetaDataCache,
            InboundQueueMessageFactory inboundQueueMessageFactory,
            ObjectProvider<QueueMessageSendingInboundTaskFactory> taskFactory, IAdapterRegistry adapterRegistry,
            IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask) {
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.queueMetaDataCache = queueMetaDataCache;
        this.inboundQueueMessageFactory = inboundQueueMessageFactory;
        this.taskFactory = taskFactory;
        this.adapterRegistry = adapterRegistry;
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * Daemon threads do not keep the JVM alive at shutdown.
     */
    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Loads the queue from the database and starts scanning.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void start() {
        try {
            // A load failure is only logged; scanning still starts, so newly queued messages are
            // delivered.
            loadFromDatabase();
        } catch (DbException e) {
            LOG.error("the inbound queue could not be loaded from the database: " + e.getMessage(), e);
        }
        // A scheduled task that throws would get no further runs; tick catches failures of scan to
        // keep the schedule alive.
        scanner.scheduleWithFixedDelay(this::tick, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void stop() {
        // shutdownNow interrupts running scans and deliveries.
        scanner.shutdownNow();
        deliveries.shutdownNow();
    }

    /**
     * Adds the rows of INBOUND_QUEUE of this messenger to the queue, each with its message restored
     * from the message folder; a message that cannot be restored stays in the database only.
     */
    public void loadFromDatabase() throws DbException {
        record Row(long id, String adapterId, long queuedAt) {
        }
        List<Row> rows = new ArrayList<>();
        // All rows are collected first, so the cache lookups below run after the DAO's load has
        // returned.
        inboundQueueingDAO.loadFromDatabase(iq -> rows.add(new Row(iq.getId(), iq.getAdapterId(), iq.getTimeseconds())));
        for (Row row : rows) {
            // Ids already queued are skipped, so loading again neither duplicates them nor resets
            // their times.
            if (queued.containsKey(row.id())) {
                continue;
            }
            InboundQueueMessage message = (InboundQueueMessage) queueMetaDataCache.getInboundQueueMessage(row.id());
            if (message == null) {
                LOG.error("[{}] queued message cannot be restored, it stays in the database only", row.id());
                continue;
            }
            // A non-null adapter in the row overrides the adapter of the restored message.
            if (row.adapterId() != null && !row.adapterId().equals(message.getAdapterId())) {
                message.changeAdapter(row.adapterId());
            }
            // The row's queue time replaces the restored one and is also kept in queued for
            // restores after eviction.
            message.setQueuedTimestamp(row.queuedAt());
            queued.put(row.id(), row.queuedAt());
        }
        LOG.info("{} messages loaded into the inbound queue", queued.size());
    }

    @Override
    public void deliverMessageToAdapter(String adapterId, XpMessage xpMessage) throws InboundQueueException {
        // The adapter is set before wrapping, so the wrapper starts with it.
        xpMessage.setAdapterId(adapterId);
        InboundQueueMessage message = inboundQueueMessageFactory.create(xpMessage);
        long now = referenceDateTask.getReferenceCurrentTimeMillis();
        message.setQueuedTimestamp(now);
        // Cache first, then the row. If the row fails, the cache entry is dropped again, and
        // queued is filled only after the row exists, so a scan never sees a message without its
        // row.
        queueMetaDataCache.put(message);
        try {
            inboundQueueingDAO.addToInboundQueue(message);
        } catch (DbException e) {
            queueMetaDataCache.removeInboundQueueMessage(message.getUniqueId());
            throw new InboundQueueException("Could not queue message " + xpMessage.getMessageId() + ": " + e.getMessage(), e);
        }
        queued.put(message.getUniqueId(), now);
    }

    @Override
    public boolean changeAdapterId(long messageDataId, String adapterId) throws InboundQueueException {
        if (!queued.containsKey(messageDataId)) {
            return false;
        }
        InboundQueueMessage message = (InboundQueueMessage) queueMetaDataCache.getInboundQueueMessage(messageDataId);
        if (message == null) {
            return false;
        }
        try {
            // The row changes first. If the DAO reports no change, the message and cache keep the
            // old adapter and the call returns false.
            if (!inboundQueueingDAO.changeAdapterId(messageDataId, message.getMessageId(), adapterId)) {
                return false;
            }
        } catch (DbException e) {
            throw new InboundQueueException("Could not change the adapter of message " + messageDataId + ": " + e.getMessage(), e);
        }
        message.changeAdapter(adapterId);
        // saves xp-queue.dat again, so a restore finds the new adapter
        queueMetaDataCache.put(message);
        return true;
    }

    @Override
    public boolean deleteFromInboundQueue(IQueueMessage queueMessage) {
        // Removing the id first makes the next scan ignore the message; the result is whether the
        // DAO deleted the row.
        queued.remove(queueMessage.getUniqueId());
        queueMetaDataCache.removeInboundQueueMessage(queueMessage.getUniqueId());
        return inboundQueueingDAO.deleteFromInboundQueue(queueMessage.getUniqueId());
    }

    @Override
    public boolean deleteFromInboundQueue(long messageDataId, String adapterId, Session session) throws DbException {
        // The row is deleted within the caller's session.
        queued.remove(messageDataId);
        queueMetaDataCache.removeInboundQueueMessage(messageDataId);
        boolean deleted = inboundQueueingDAO.deleteFromInboundQueue(messageDataId, session);
        // the row goes before the caller's next statements (e.g. a bulk delete of the message)
        session.flush();
        return deleted;
    }

    private void tick() {
        long now = referenceDateTask.getReferenceCurrentTimeMillis();
        // Measured on the reference clock, like nextScan.
        if (now < nextScan) {
            return;
        }
        try {
            scan();
        } catch (RuntimeException e) {
            LOG.error("inbound queue scan failed", e);
        }
        // Set after the scan ends, even a failed one; with a scan time of 10 s and a scan ending
        // at t, the next scan runs at t + 10000 ms.
        nextScan = referenceDateTask.getReferenceCurrentTimeMillis() + scanSeconds() * 1000L;
    }

    private int scanSeconds() {
        try {
            // Read at each scan, so a changed setting applies from the next wait.
            return messengerConfig.getInboundQueueScanTime();
        } catch (JAXBException e) {
            return DEFAULT_SCAN_SECONDS;
        }
    }

    /**
     * Hands each due message to a delivery task, in the queue order, while its adapter has a free
     * thread.
     */
    void scan() {
        List<InboundQueueMessage> due = new ArrayList<>();
        // Iterating a ConcurrentHashMap is weakly consistent: ids added or removed during the scan
        // may or may not be seen.
        for (Map.Entry<Long, Long> entry : queued.entrySet()) {
            // A null from the cache, or a message that is not inbound, is skipped for this scan
            // but stays queued.
            IQueueMessage queueMessage = queueMetaDataCache.getInboundQueueMessage(entry.getKey());
            if (queueMessage instanceof InboundQueueMessage message) {
                if (message.getQueuedTimestamp() == 0) {
                    // restored after eviction from the cache
                    message.setQueuedTimestamp(entry.getValue());
                }
                if (message.canBeSent()) {
                    due.add(message);
                }
            }
        }
        Collections.sort(due);
        for (InboundQueueMessage message : due) {
            AdapterInfo adapter = adapterRegistry.getAdapter(message.getAdapterId());
            // Without a registered adapter the message is skipped and stays queued for later
            // scans.
            if (adapter == null) {
                continue;
            }
            AtomicInteger threads = running.computeIfAbsent(adapter.getId(), id -> new AtomicInteger());
            // A maximum of 0 or less counts as 1. Example: with a maximum of 3 and 3 running, the
            // adapter's other due messages wait for a later scan. Only the scan thread increments,
            // so no other increment falls between the check and the increment.
            if (threads.get() >= Math.max(1, adapter.getMaximumThreads())) {
                continue;
            }
            threads.incrementAndGet();
            // Marked before submitting, so the next scan does not pick the message again while its
            // task runs.
            message.deliveryStarted();
            try {
                deliveries.submit(taskFactory.getObject().createTask(message, () -> deliveryFinished(message, adapter, threads)));
            } catch (RuntimeException e) {
                // If the task cannot be created or submitted, the finish steps run at once, so the
                // slot is released and the retry interval starts.
                deliveryFinished(message, adapter, threads);
                LOG.error("[" + message.getUniqueId() + "] could not start the delivery", e);
            }
        }
    }

    private void deliveryFinished(InboundQueueMessage message, AdapterInfo adapter, AtomicInteger threads) {
        message.deliveryFinished();
        // The retry interval counts from the end of the delivery, whatever its result.
        message.setNextTry();
        threads.decrementAndGet();
        if (tookAdapterThread(message, adapter)) {
            // The adapter's count goes down only if the task counted it up (see
            // tookAdapterThread).
            adapter.decreaseCurrentThreads();
        }
    }

    /**
     * Whether the task counted a delivery on the adapter: it does unless it dropped a signal the
     * adapter does not take.
     */
    private static boolean tookAdapterThread(InboundQueueMessage message, AdapterInfo adapter) {
        // Example: an acknowledgement for an adapter without acknowledgement support gives false,
        // so the adapter's count is left as it is.
        return !(message.isErrorNotification() && !adapter.supportsErrorNotifications())
                && !(message.isStatusResponse() && !adapter.supportsStatusResponses())
                && !(message.isAck() && !adapter.supportsAcknowledgements());
    }
}
