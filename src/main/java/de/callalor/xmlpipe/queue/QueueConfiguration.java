package de.callalor.xmlpipe.queue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;

/**
 * The parts of the inbound queue: message restore and cache, the delivery tasks, and the adapter
 * service that re-routes inbound messages.
 */
@Configuration
public class QueueConfiguration {

    @Bean
    public XpMessageLoader xpMessageLoader(Agreements agreements, Profiles profiles, ArchiveProcessor archiveProcessor,
            MessageDAO messageDAO) {
        return new XpMessageLoader(agreements, profiles, archiveProcessor, messageDAO);
    }

    @Bean
    public QueueMetaDataCache queueMetaDataCache(XpMessageLoader xpMessageLoader,
            InboundQueueMessageFactory inboundQueueMessageFactory) {
        return new QueueMetaDataCache(xpMessageLoader, inboundQueueMessageFactory);
    }
}
