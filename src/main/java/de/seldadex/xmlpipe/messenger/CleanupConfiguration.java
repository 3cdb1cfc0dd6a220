/*
 * Registers the database and archive cleanup threads as Spring beans and starts every
 * CleanupThread bean once the application context reports it is ready. Spring calls shutdown on
 * each thread when the context closes, which sets the stop flag and interrupts its wait.
 */
package de.seldadex.xmlpipe.messenger;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.database.DBCleanupThread;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;

/**
 * The database and archive cleanup threads; both start once the application is ready.
 */
@Configuration
public class CleanupConfiguration {

    /**
     * destroyMethod makes the context call shutdown on close. As daemon threads, they would not
     * hold the JVM open in any case.
     */
    @Bean(destroyMethod = "shutdown")
    public DBCleanupThread dbCleanupThread(IHibernateSessionFactory hibernateSessionFactory,
            IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask, IFileRefDAO fileRefDAO,
            IMDNDataDAO mdnDataDAO, IMessageLogDAO messageLogDAO, IMessageDAO messageDAO, IEventLogDAO eventLogDAO,
            ApplicationEventPublisher applicationEventPublisher, IInboundMessageQueue inboundMessageQueue,
            IOutboundMessageQueue outboundMessageQueue) {
        return new DBCleanupThread(hibernateSessionFactory, messengerConfig, referenceDateTask, fileRefDAO, mdnDataDAO,
                messageLogDAO, messageDAO, eventLogDAO, applicationEventPublisher, inboundMessageQueue,
                outboundMessageQueue);
    }

    @Bean(destroyMethod = "shutdown")
    public ArchiveCleanupThread archiveCleanupThread(ApplicationEventPublisher applicationEventPublisher,
            IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask, IFolders folders) {
        // The thread is created unstarted; startCleanupThreads starts it.
        return new ArchiveCleanupThread(applicationEventPublisher, messengerConfig, referenceDateTask, folders);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void startCleanupThreads(ApplicationReadyEvent event) {
        // Collects all CleanupThread beans in the context, including any defined elsewhere, not
        // just the two here.
        event.getApplicationContext().getBeansOfType(CleanupThread.class).values().forEach(thread -> {
            // A Thread may be started only once, so threads that are already running are skipped.
            if (!thread.isAlive()) {
                thread.start();
            }
        });
    }
}
