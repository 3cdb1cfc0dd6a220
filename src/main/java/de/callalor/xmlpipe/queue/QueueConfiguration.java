/*
 * Wires the inbound queue's helpers by hand. The loader restores messages from agreements,
 * profiles, the archive and the message table. The cache uses the loader and the message factory.
 * The sending task factory receives the queue, the DAOs, adapter access, metrics, settings and the
 * clock. AdapterService works against the queue, the messages and the file services.
 */
package de.callalor.xmlpipe.queue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.service.AdapterService;
import de.seldadex.xmlpipe.messenger.service.IFileService;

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

    /**
     * The cache restores evicted queue messages through the loader and wraps them with the inbound
     * factory.
     */
    @Bean
    public QueueMetaDataCache queueMetaDataCache(XpMessageLoader xpMessageLoader,
            InboundQueueMessageFactory inboundQueueMessageFactory) {
        return new QueueMetaDataCache(xpMessageLoader, inboundQueueMessageFactory);
    }

    /**
     * This factory takes the inbound queue, which gets the factory back only through an
     * ObjectProvider, so the two beans do not require each other at construction.
     */
    @Bean
    public QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory(
            IInboundMessageQueue inboundMessageQueue, IMessageDAO messageDAO, IFolders folders, IArchiver archiver,
            IMessengerLog messengerLog, IAdapterAccessFactory adapterAccessFactory, MetricsService metricsService,
            IMessengerProperties messengerProperties, IAdapterRegistry adapterRegistry,
            IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask) {
        return new QueueMessageSendingInboundTaskFactory(inboundMessageQueue, messageDAO, folders, archiver,
                messengerLog, adapterAccessFactory, metricsService, messengerProperties, adapterRegistry,
                messengerConfig, referenceDateTask);
    }

    /**
     * AdapterService works against the same inbound queue bean as the tasks do.
     */
    @Bean
    public AdapterService adapterService(IInboundMessageQueue inboundMessageQueue, IMessages messages,
            IMessageDAO messageDAO, IFileRefDAO fileRefDAO, IFolders folders, IFileService fileService) {
        return new AdapterService(inboundMessageQueue, messages, messageDAO, fileRefDAO, folders, fileService);
    }
}
