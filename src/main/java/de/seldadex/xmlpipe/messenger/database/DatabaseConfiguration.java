/*
 * Registers by hand the DAOs whose classes carry no bean annotation, passing each one the session
 * factory, folders and configuration beans that Spring injects. OutboundQueueingDAO is registered
 * twice, and the two registrations differ only in the boolean constructor argument: false for the
 * message queue and true for the signal queue. Because two beans share that type, code that needs
 * one of them must pick it by bean name or take both as a list.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueingDAO;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The DAOs that carry no bean annotation: the message log, the inbound queue and the outbound
 * queue, once for messages and once for signals.
 */
@Configuration
public class DatabaseConfiguration {

    @Bean
    public MessageLogDAO messageLogDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders,
            IMessageDAO messageDAO, IReferenceDateTask referenceDateTask, IMessengerConfig messengerConfig) {
        return new MessageLogDAO(hibernateSessionFactory, folders, messageDAO, referenceDateTask, messengerConfig);
    }

    @Bean
    public InboundQueueingDAO inboundQueueingDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders,
            IMessengerLog messengerLog, IMessageDAO messageDAO, IMessengerConfig messengerConfig) {
        return new InboundQueueingDAO(hibernateSessionFactory, folders, messengerLog, messageDAO, messengerConfig);
    }

    /**
     * The bean name is outboundMessageQueueingDAO. The false flag makes this the instance for
     * messages.
     */
    @Bean
    public OutboundQueueingDAO outboundMessageQueueingDAO(IMessageDAO messageDAO, IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask, IAgreements agreements,
            IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        return new OutboundQueueingDAO(messageDAO, messengerConfig, referenceDateTask, agreements, false,
                hibernateSessionFactory, folders);
    }

    /**
     * Same dependencies as above. The true flag makes this instance the signal queue.
     */
    @Bean
    public OutboundQueueingDAO outboundSignalQueueingDAO(IMessageDAO messageDAO, IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask, IAgreements agreements,
            IHibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        return new OutboundQueueingDAO(messageDAO, messengerConfig, referenceDateTask, agreements, true,
                hibernateSessionFactory, folders);
    }
}
