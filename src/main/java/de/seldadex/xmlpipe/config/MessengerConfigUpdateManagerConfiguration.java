/*
 * Declares one Spring bean, the config update manager, and wires it with the configuration,
 * cleanup and ping threads, logging, maintenance, validation, message-log and websocket beans, all
 * supplied by type.
 */
package de.seldadex.xmlpipe.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupThread;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DBCleanupThread;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.server.ILoggingSystem;

/**
 * Makes the {@link MessengerConfigUpdateManager}, after the c3p0.properties it reads at construction exists.
 */
@Configuration
public class MessengerConfigUpdateManagerConfiguration {

    /**
     * Naming c3p0PropertiesFile as a parameter makes Spring resolve that bean before this method
     * runs. It is not passed on; only the other eleven beans go to the constructor, in the order
     * shown.
     */
    @Bean
    public MessengerConfigUpdateManager messengerConfigUpdateManager(C3p0PropertiesFile c3p0PropertiesFile,
            IMessengerConfig messengerConfig, ArchiveCleanupThread archiveCleanupThread, DBCleanupThread dbCleanupThread,
            IReferenceDateTask referenceDateTask, IServerConfigBean serverConfigBean, ILoggingSystem loggingSystem,
            IMaintenanceManager maintenanceManager, PingAllThread pingAllThread, IAgreementValidation agreementValidation,
            IMessengerLog messengerLog, WebsocketClient listenerConnector) {
        return new MessengerConfigUpdateManager(messengerConfig, archiveCleanupThread, dbCleanupThread, referenceDateTask,
                serverConfigBean, loggingSystem, maintenanceManager, pingAllThread, agreementValidation, messengerLog,
                listenerConnector);
    }
}
