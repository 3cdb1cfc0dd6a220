/*
 * Runs once after construction and takes the DAOs through a fixed sequence before the application
 * goes on. First the message and inbound queue DAOs run their init and every DAO runs a cleanup.
 * Then each DAO runs its consistency check followed by a cleanup. The message DAO is cleaned both
 * before and after the other DAOs in each round. Any DbException propagates out of the
 * post-construct method, so the bean cannot be created and the start aborts.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The start of the database: runs the DAOs' init and their consistency checks. The test message
 * is stored first, each other DAO then writes its test row on it and removes it again, and the
 * test message goes last. Test rows a broken earlier start left behind are removed before. A
 * failed check stops the start.
 */
@Component
public class DatabaseStart {

    private static final Logger LOG = LoggerFactory.getLogger(DatabaseStart.class);

    private final IMessageDAO messageDAO;
    private final IMessageLogDAO messageLogDAO;
    private final IInboundQueueingDAO inboundQueueingDAO;
    private final List<IOutboundQueueingDAO> outboundQueueingDAOs;

    public DatabaseStart(IMessageDAO messageDAO, IMessageLogDAO messageLogDAO,
            IInboundQueueingDAO inboundQueueingDAO, List<IOutboundQueueingDAO> outboundQueueingDAOs) {
        this.messageDAO = messageDAO;
        this.messageLogDAO = messageLogDAO;
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.outboundQueueingDAOs = outboundQueueingDAOs;
    }

    @PostConstruct
    public void start() throws DbException {
        // init returns the ids of messages left in process; here they are only counted and logged.
        List<Long> inProcess = messageDAO.init();
        if (!inProcess.isEmpty()) {
            LOG.info("{} messages are still in process from the last run", inProcess.size());
        }
        inboundQueueingDAO.init();

        // The log and queue DAOs are cleaned before the message DAO, since their leftover test
        // rows refer to the test message.
        messageLogDAO.dbCleanup();
        inboundQueueingDAO.dbCleanup();
        for (IOutboundQueueingDAO dao : outboundQueueingDAOs) {
            dao.dbCleanup();
        }
        messageDAO.dbCleanup();

        // The message DAO checks first because the other checks build their test rows on the test
        // message it stores.
        messageDAO.dbConsistencyCheck();
        messageLogDAO.dbConsistencyCheck();
        messageLogDAO.dbCleanup();
        inboundQueueingDAO.dbConsistencyCheck();
        inboundQueueingDAO.dbCleanup();
        for (IOutboundQueueingDAO dao : outboundQueueingDAOs) {
            dao.dbConsistencyCheck();
            dao.dbCleanup();
        }
        messageDAO.dbCleanup();
        LOG.info("The database consistency checks passed");
    }
}
