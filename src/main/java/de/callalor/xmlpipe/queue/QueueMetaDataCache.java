/*
 * Keeps two Caffeine caches keyed by message database id, each bounded in size and expiring after
 * access: one of inbound queue wrappers and one of outbound XpMessages. Each put first writes the
 * message's serialized backup through XpMessageLoader and then caches it. On a cache miss the get
 * methods restore the message through the loader, wrap inbound ones with the factory, and cache
 * the result.
 */
package de.callalor.xmlpipe.queue;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import de.seldadex.xmlpipe.message.XpMessage;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * In-memory store for several queue specific data.
 * Holds XpMessages and IQueueMessages separated for outbound and inbound (caches are separated, too).
 * Caches are built with Caffeine.
 */
public class QueueMetaDataCache {

    private static final Logger log = LogManager.getLogger("Messenger.QueueMetaDataCache");

    // system properties and their defaults
    private static final String DEFAULT_MAX_SIZE = "100000";
    private static final String DEFAULT_EXPIRE_AFTER_MINUTES = "4320"; // 3 days
    private static final String MODULE_INBOUND = "inbound";
    private static final String MODULE_OUTBOUND = "outbound";
    private static final String ENV_PROPERTY_MAX_SIZE = "QueueMetaDataCache.%s.size";
    private static final String ENV_PROPERTY_EXPIRE_AFTER_MINUTES = "QueueMetaDataCache.%s.expireAfterMinutes";

    private final XpMessageLoader xpMessageLoader;
    private final InboundQueueMessageFactory inboundQueueMessageFactory;
    private final Cache<Long, IQueueMessage> iQueueMessageInboundCache;
    private final Cache<Long, XpMessage> xpMessageOutboundCache;
    
    public QueueMetaDataCache(final XpMessageLoader xpMessageLoader, final InboundQueueMessageFactory inboundQueueMessageFactory) {
        this.xpMessageLoader = xpMessageLoader;
        this.inboundQueueMessageFactory = inboundQueueMessageFactory;
        this.iQueueMessageInboundCache = buildCache(MODULE_INBOUND).build();
        this.xpMessageOutboundCache = buildCache(MODULE_OUTBOUND).build();
    }

    private Caffeine<Object, Object> buildCache(final String cacheModule) {
        // Limits come from system properties such as QueueMetaDataCache.inbound.size and
        // QueueMetaDataCache.outbound.expireAfterMinutes, defaulting to 100000 entries and 4320
        // minutes; a non-numeric value makes Long.parseLong throw and the constructor fail.
        long maximumSize = Long.parseLong(System.getProperty(String.format(ENV_PROPERTY_MAX_SIZE, cacheModule), DEFAULT_MAX_SIZE));
        long expireInMinutes = Long.parseLong(System.getProperty(String.format(ENV_PROPERTY_EXPIRE_AFTER_MINUTES, cacheModule), DEFAULT_EXPIRE_AFTER_MINUTES));
        return Caffeine.newBuilder()
                       .maximumSize(maximumSize)
                       .expireAfterAccess(expireInMinutes, TimeUnit.MINUTES);
    }

    // get XpMessage
    public XpMessage getOutboundXpMessage(final long messageDbId) {
        // If the loader returns null, Caffeine stores nothing and returns null, so the next call
        // tries the load again.
        return xpMessageOutboundCache.get(messageDbId, cacheKey -> loadXpMessage(false, cacheKey));
    }

    public void put(final XpMessage message) {
        Objects.requireNonNull(message);
        // The backup file is written before caching, so an entry that is later evicted or expires
        // still has a backup for the loader to try.
        xpMessageLoader.saveAsQueueMessage(message);
        xpMessageOutboundCache.put(message.getDatabaseId(), message);
    }

    // put QueueMessage
    public void put(final IQueueMessage inboundQueueMessage) {
        // Only InboundQueueMessage wrappers get a backup file; other IQueueMessage types are held
        // in memory alone.
        if (inboundQueueMessage instanceof InboundQueueMessage) {
            xpMessageLoader.saveAsQueueMessage(((InboundQueueMessage) inboundQueueMessage).getXpMessage());
        }
        iQueueMessageInboundCache.put(inboundQueueMessage.getUniqueId(), inboundQueueMessage);
    }

    // get QueueMessage
    public IQueueMessage getInboundQueueMessage(final long messageDbId) {
        // Loads the raw message as inbound, which decides which partner ids the loader uses for
        // the agreement lookup, then wraps it through the factory.
        return iQueueMessageInboundCache.get(messageDbId, cacheKey -> inboundQueueMessageFactory.create(loadXpMessage(true, messageDbId)));
    }

    // remove QueueMessage
    public void removeInboundQueueMessage(final long messageDbId) {
        iQueueMessageInboundCache.invalidate(messageDbId);
    }

    // remove XpMessage
    public void removeXpMessage(final boolean inbound, final long messageDbId) {
        // For inbound ids the flag selects the queue-wrapper cache, so this acts the same as
        // removeInboundQueueMessage; no backup file is deleted.
        if (inbound) {
            iQueueMessageInboundCache.invalidate(messageDbId);
        } else {
            xpMessageOutboundCache.invalidate(messageDbId);
        }
    }

    private XpMessage loadXpMessage(final boolean inbound, final long messageDbId) {
        log.warn("Can't find XpMessage (messageId {}) in {} cache (cacheSize={}). Restore it via xpMessageSerializer",
                 messageDbId,
                 inbound ? MODULE_INBOUND : MODULE_OUTBOUND,
                 inbound ? iQueueMessageInboundCache.estimatedSize() : xpMessageOutboundCache.estimatedSize());

        return xpMessageLoader.loadMessage(messageDbId, inbound);
    }
}
