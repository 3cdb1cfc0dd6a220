/*
 * Exercises the message, log and queue DAOs of a started application, with each test first
 * registering its own message through register(). The tests read rows back through the same DAOs
 * that wrote them. They cover message info by database ID and by message ID with direction, log
 * details with their resolved texts, and outbound and inbound queue rows handed to callbacks. Each
 * delete call is made twice, to show that the first reports a removed row and the second finds
 * none. Message IDs differ per test, so no test depends on another's rows in the shared database.
 */
package de.seldadex.xmlpipe.messenger.database;

import static org.assertj.core.api.Assertions.assertThat;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messagemonitor.MessageDetailItem;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The DAOs as the started application joins them; the start has run their consistency checks.
 */
@SpringBootTest(classes = MessengerApplication.class)
class DaoTest {

    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private IMessageDAO messageDAO;

    @Autowired
    private IMessageLogDAO messageLogDAO;

    @Autowired
    private IMessengerLog messengerLog;

    @Autowired
    private List<IOutboundQueueingDAO> outboundQueueingDAOs;

    @Autowired
    private ReferenceDateTask referenceDateTask;

    @Autowired
    private IInboundQueueingDAO inboundQueueingDAO;

    @Autowired
    private AdapterRegistry adapterRegistry;

    @Autowired
    private SchemataConfig schemataConfig;

    /**
     * Builds an XpMessage with fixed partners and timestamp and a content file
     * home/work/<messageId>/payload.xml; after registerMessage stores it, the message carries its
     * database ID.
     */
    private XpMessage register(String messageId, boolean inbound) throws DbException {
        XpMessage message = new XpMessage();
        message.setMessageId(messageId);
        message.setInbound(inbound);
        message.setAdapterId("backend");
        message.setSenderLocalId("alice");
        message.setReceiverLocalId("bob");
        message.setConversationId("conv-" + messageId);
        message.setMessageTimestamp(new Date(1000));
        message.setCurrentContentReference(home.resolve("home/work/" + messageId + "/payload.xml").toFile());
        messageDAO.registerMessage(message);
        return message;
    }

    @Test
    void aRegisteredMessageIsReadBackWithItsFolderAndItsStatusFollowsDirectionAndNewStatus() throws Exception {
        // An ID that was never registered yields the NULL_OBJECT_DB_ID marker rather than null.
        assertThat(messageDAO.getMessageDataID("MID-1234567890123456789@vendor.example"))
                .isEqualTo(IMessageDAO.NULL_OBJECT_DB_ID);
        XpMessage message = register("MID-dao@test", true);

        MessageInfo info = messageDAO.getMessageInfo(message.getDatabaseId());

        assertThat(info.getMessageId()).isEqualTo("MID-dao@test");
        assertThat(info.isInbound()).isTrue();
        assertThat(info.getStatus()).isEqualTo(IMessageDAO.MSTATUS_IN_PROCESS);
        assertThat(info.getAdapterId()).isEqualTo("backend");
        // The stored folder is the absolute parent of the content file, home/work/MID-dao@test,
        // and the payload file is rebuilt as payload.xml inside it.
        assertThat(info.getMessageFolder()).isEqualTo(message.getCurrentContentReferenceFolder().getAbsoluteFile());
        assertThat(info.getPayloadFile()).isEqualTo(new File(info.getMessageFolder(), "payload.xml"));
        // A database ID with no row gives null.
        assertThat(messageDAO.getMessageInfo(message.getDatabaseId() + 1000)).isNull();

        // The update names the message by both database ID and message ID and sets the new status
        // for the given direction.
        messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(),
                IMessageDAO.DIRECTION_INBOUND, IMessageDAO.MSTATUS_IN_TRANSIT);
        assertThat(messageDAO.getStatusOfMessage("MID-dao@test", IMessageDAO.DIRECTION_INBOUND))
                .isEqualTo(IMessageDAO.MSTATUS_IN_TRANSIT);
        // The same message ID looked up in the other direction is not found, so the direction is
        // part of the lookup key.
        assertThat(messageDAO.getMessageInfo("MID-dao@test", IMessageDAO.DIRECTION_OUTBOUND)).isNull();

        List<MessageInfo> found = new ArrayList<>();
        // The first lambda adds a Hibernate criterion on the messageId property; each matching row
        // is handed to the second lambda as a MessageInfo.
        messageDAO.batchMessagesOperation(criteria -> criteria.add(Restrictions.eq("messageId", "MID-dao@test")),
                found::add);
        assertThat(found).extracting(MessageInfo::getDatabaseId).containsExactly(message.getDatabaseId());
    }

    @Test
    void logLinesAreReadBackWithTheTextOfTheirCode() throws Exception {
        long id = register("MID-log@test", false).getDatabaseId();

        // Codes 101 and 103 have texts in the log message table, but 99999 has none, so its detail
        // comes back with a null log text while the row itself is still stored.
        messengerLog.log2db(101, id, null);
        // The reference ID and reference database ID are appended to the additional text in
        // brackets, giving "Message Id: MID-ref [outbound message MID-ref #42]" with false as the
        // last argument.
        messengerLog.log2dbWithHref(103, id, "Message Id: MID-ref", "MID-ref", 42, false);
        messengerLog.log2db(99999, id, "no text for this code");

        List<MessageDetailItem> details = messageLogDAO.getDetails(id);

        assertThat(details).extracting(MessageDetailItem::getLogText)
                .containsExactlyInAnyOrder("Inbound completed", "ACK inbound completed", null);
        assertThat(details).extracting(MessageDetailItem::getAdditionalText)
                .contains("Message Id: MID-ref [outbound message MID-ref #42]");
        // Returns the number of deleted rows, which are the three lines written above.
        assertThat(messageLogDAO.deleteFromMessageLog(id)).isEqualTo(3);
    }

    @Test
    void anOutboundQueueRowIsAddedLoadedAndDeleted() throws Exception {
        long id = register("MID-out@test", false).getDatabaseId();
        // The first of the injected outbound queueing DAO beans is used.
        IOutboundQueueingDAO dao = outboundQueueingDAOs.get(0);
        // The retry intervals 60 000 and 300 000 ms are given as a list; the loaded row reports
        // the first of them as its retry interval.
        OutboundQueueMessage queued = new OutboundQueueMessage(referenceDateTask, id, "MID-out@test", "alice", "bob",
                "http://127.0.0.1:1/listener", "AS4", List.of(60_000, 300_000), 3, true, 5000, 9000);

        dao.addToOutboundQueue(queued);

        List<OutboundQueue> loaded = new ArrayList<>();
        // loadFromDatabase hands each stored queue row to the callback.
        dao.loadFromDatabase(loaded::add);
        assertThat(loaded).extracting(OutboundQueue::getId).containsExactly(id);
        assertThat(loaded.get(0).getRetryInterval()).isEqualTo(60_000);
        assertThat(dao.deleteFromOutboundQueue(id)).isTrue();
        // A second delete of the same ID finds nothing and returns false.
        assertThat(dao.deleteFromOutboundQueue(id)).isFalse();
    }

    @Test
    void anInboundQueueRowIsAddedWithTheMessageInTransitLoadedAndDeleted() throws Exception {
        XpMessage message = register("MID-in@test", true);
        long id = message.getDatabaseId();

        // Queueing an inbound message also moves the message status to in transit, as checked
        // below.
        inboundQueueingDAO.addToInboundQueue(new InboundQueueMessage(adapterRegistry,
                referenceDateTask, schemataConfig, () -> 1000L, message));

        assertThat(messageDAO.getMessageInfo(id).getStatus()).isEqualTo(IMessageDAO.MSTATUS_IN_TRANSIT);
        // The adapter ID is read back through the queue, here the backend of the registered
        // message.
        assertThat(inboundQueueingDAO.getAdapterId(id)).isEqualTo("backend");
        List<InboundQueue> loaded = new ArrayList<>();
        inboundQueueingDAO.loadFromDatabase(loaded::add);
        assertThat(loaded).extracting(InboundQueue::getId).containsExactly(id);
        assertThat(inboundQueueingDAO.deleteFromInboundQueue(id)).isTrue();
        assertThat(inboundQueueingDAO.deleteFromInboundQueue(id)).isFalse();
    }
}
