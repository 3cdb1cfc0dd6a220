/*
 * Runs the full application on a random port under a temporary home and checks how the inbound
 * queue hands over messages it reads from the database. Each case writes a message row, its queue
 * row and a message folder with the payload and a serialized XpMessage. It then registers a hot
 * folder over the REST API, or a local HTTP server as the target adapter, and calls
 * loadFromDatabase. Finally it polls the database until status, queue row and folder reach the
 * expected state. The cases cover delivery, refusal, an unreachable adapter that returns, and
 * rerouting before and after archiving.
 */
package de.callalor.xmlpipe.queue;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.service.IAdapterService;

/**
 * Queued inbound messages (database rows and message folders made here) delivered by the running
 * application to a hot folder and to stand-in external adapters.
 */
@SpringBootTest(classes = MessengerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InboundQueueTest {

    /**
     * Static so it is set before the static property source below is read; all cases share this
     * one home and one application context.
     */
    @TempDir
    static Path home;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) {
        registry.add("messenger.home", () -> home.resolve("home").toString());
    }

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private InboundMessageQueue queue;
    @Autowired
    private IHibernateSessionFactory sessionFactory;
    @Autowired
    private IFolders folders;
    @Autowired
    private IAdapterRegistry registry;
    @Autowired
    private MessengerConfig messengerConfig;
    @Autowired
    private IAdapterService adapterService;

    @BeforeEach
    void fastQueue() {
        // Shortens the scan interval and the retry delay before each case, so the polling below
        // finishes well inside its 20 second limit.
        messengerConfig.setInboundQueueScanTime(1);
        messengerConfig.setInboundQueueRetryDelay(200);
    }

    @Test
    void queuedMessagesAreDeliveredAtStartToAHotFolderAndAnExternalAdapter() throws Exception {
        createHotFolder("hfq");
        AtomicInteger posts = new AtomicInteger();
        // Answers every request with 200 and counts the POSTs it receives.
        HttpServer erp = adapterServer(200, posts);
        try {
            registry.registerAdapter(new AdapterInfo("erpq", address(erp)));
            long toHotFolder = queuedMessage("hfq");
            long toErp = queuedMessage("erpq");

            // Both messages were written after the application started, so the queue only sees
            // them once it is told to reload.
            queue.loadFromDatabase();

            // the queue row goes and the message is archived right after its status is set
            await(() -> status(toHotFolder) == 3 && status(toErp) == 3 && queueRow(toHotFolder) == null
                    && queueRow(toErp) == null && folder(toErp).startsWith(folders.getArchiveFolder().getPath()));
            // The file in the hot folder is named with the database id, an underscore and the
            // payload name, and its content is copied unchanged.
            assertThat(home.resolve("home/hfq/in/" + toHotFolder + "_order.xml")).hasContent("<order/>");
            // Exactly one POST shows the message went out once and was not sent again.
            assertThat(posts.get()).isEqualTo(1);
            assertThat(folder(toErp)).startsWith(folders.getArchiveFolder().getPath());
            assertThat(new File(folder(toErp), "order.xml")).exists();
        } finally {
            erp.stop(0);
        }
    }

    @Test
    void aRejectedMessageFailsAndIsArchivedAsFailed() throws Exception {
        // Every request gets 422, so the adapter is reachable but refuses the message; the counter
        // passed in is never read.
        HttpServer rejecting = adapterServer(422, new AtomicInteger());
        try {
            registry.registerAdapter(new AdapterInfo("rejecting", address(rejecting)));
            long id = queuedMessage("rejecting");

            queue.loadFromDatabase();

            await(() -> status(id) == 4 && queueRow(id) == null
                    && folder(id).startsWith(folders.getArchiveFailedFolder().getPath()));
        } finally {
            rejecting.stop(0);
        }
    }

    @Test
    void aMessageForAnUnreachableAdapterStaysQueuedAndIsTriedAgain() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        registry.registerAdapter(new AdapterInfo("away", "http://localhost:" + closedPort + "/"));
        long id = queuedMessage("away");

        queue.loadFromDatabase();

        // Waits until the failed connection attempts have marked the adapter down.
        await(() -> registry.getAdapter("away").isDown());
        // Half a second gives the queue time for more attempts while the adapter stays away. After
        // that, the message must still be at status 2 with its queue row for the same adapter.
        Thread.sleep(500);
        assertThat(status(id)).isEqualTo(2);
        assertThat(queueRow(id).getAdapterId()).isEqualTo("away");

        AtomicInteger posts = new AtomicInteger();
        HttpServer back = adapterServer(200, posts);
        try {
            // Registering the same id again with the live server's address lets the queued message
            // go through; one POST shows it was sent only once.
            registry.registerAdapter(new AdapterInfo("away", address(back)));
            await(() -> status(id) == 3 && queueRow(id) == null);
            assertThat(posts.get()).isEqualTo(1);
        } finally {
            back.stop(0);
        }
    }

    @Test
    void aMessageIsReroutedWhileQueuedAndResentOnceDelivered() throws Exception {
        createHotFolder("hfr");
        // Nothing is expected to answer on port 1, and marking the adapter down keeps the message
        // waiting in the queue.
        registry.registerAdapter(new AdapterInfo("gone", "http://localhost:1/"));
        registry.getAdapter("gone").setIsDown(true);
        long id = queuedMessage("gone");
        queue.loadFromDatabase();

        // Moves the still-queued message to the hot folder in the name of the first-start
        // administrator, so it is delivered there instead.
        adapterService.changeAdapter("xpadmin", id, "hfr");

        await(() -> status(id) == 3 && queueRow(id) == null);
        assertThat(home.resolve("home/hfr/in/" + id + "_order.xml")).exists();

        // delivered and archived: the message is restored from the archive and queued again
        createHotFolder("hfs");
        // The first delivery archived the message and removed its queue row, so this reroute
        // starts from the archived state.
        adapterService.changeAdapter("xpadmin", id, "hfs");
        await(() -> Files.exists(home.resolve("home/hfs/in/" + id + "_order.xml")));
        // Waits until the resent message is finished again and its folder still holds
        // xp-backup.dat.
        await(() -> status(id) == 3 && queueRow(id) == null && new File(folder(id), "xp-backup.dat").exists());
    }

    /** A message row, its queue row and its folder with payload and xp-queue.dat. */
    private long queuedMessage(String adapterId) throws Exception {
        long id;
        try (Session session = sessionFactory.createNewSession()) {
            session.beginTransaction();
            Message message = new Message();
            message.setMessageId("mid-" + System.nanoTime() + "@test");
            message.setInbound(1);
            message.setStatus(2);
            message.setSchemaSet("ORDERS");
            message.setMessageType("ORDER");
            message.setAdapterId(adapterId);
            message.setSenderId("partnerA");
            message.setReceiverId("partnerB");
            message.setMessageTime(System.currentTimeMillis());
            message.setMessengerId(0);
            session.save(message);
            // Saving yields the generated id, which names the folder and keys the queue row, so
            // the message must be saved before either exists.
            id = message.getId();
            File folder = new File(folders.getWorkInboundFolder(), String.valueOf(id));
            Files.createDirectories(folder.toPath());
            // Set on the already-saved entity, so the change is written with the commit below.
            message.setFolder(folder.getAbsolutePath());
            InboundQueue row = new InboundQueue(id, message);
            row.setAdapterId(adapterId);
            row.setTimeseconds(System.currentTimeMillis());
            // The queue row carries this application's cluster id.
            row.setMessengerId(messengerConfig.getClusterId());
            session.save(row);
            session.getTransaction().commit();

            // The files are written after the commit but before the case calls loadFromDatabase,
            // so they exist when the queue reads the message.
            File payload = new File(folder, "order.xml");
            Files.writeString(payload.toPath(), "<order/>");
            XpMessage xp = new XpMessage();
            xp.setDatabaseId(id);
            xp.setMessageId(message.getMessageId());
            xp.setInbound(true);
            xp.setAdapterId(adapterId);
            xp.setSenderLocalId("partnerA");
            xp.setReceiverLocalId("partnerB");
            xp.setSchemaSet("ORDERS");
            xp.setMessageType("ORDER");
            xp.setCurrentContentType("text/xml");
            xp.setCurrentContentReference(payload);
            // The serialized XpMessage points at the payload file and carries the same id,
            // adapter, partners and schema as the database row.
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(new File(folder, XpMessageLoader.XP_MESSAGE_QUEUE_FILE)))) {
                out.writeObject(xp);
            }
            // a copy in the message folder, as the processing leaves it for resends
            Files.copy(new File(folder, XpMessageLoader.XP_MESSAGE_QUEUE_FILE).toPath(),
                    folder.toPath().resolve("xp-backup.dat"));
        }
        return id;
    }

    private int status(long id) {
        try (Session session = sessionFactory.createNewSession()) {
            // Each helper opens its own session, so every poll reads what the application has
            // committed rather than a cached entity.
            return session.get(Message.class, id).getStatus();
        }
    }

    private InboundQueue queueRow(long id) {
        try (Session session = sessionFactory.createNewSession()) {
            return session.get(InboundQueue.class, id);
        }
    }

    private String folder(long id) {
        try (Session session = sessionFactory.createNewSession()) {
            return session.get(Message.class, id).getFolder();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms and fails with the text "waited 20 s" once twenty seconds pass
        // without the condition holding.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertThat(System.currentTimeMillis()).as("waited 20 s").isLessThan(end);
            Thread.sleep(100);
        }
    }

    private static String address(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A stand-in external adapter answering every POST with the given code. */
    private static HttpServer adapterServer(int code, AtomicInteger posts) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the body fully before answering so the client's upload completes; only POSTs
            // are counted.
            exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.incrementAndGet();
            }
            byte[] answer = ("answer " + code).getBytes(StandardCharsets.UTF_8);
            // The declared length matches the answer bytes, for example 10 bytes for "answer 200".
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    private void createHotFolder(String id) {
        // Map.of takes at most ten pairs, which is exactly these, so the map is copied into a
        // HashMap to add the eleventh entry.
        Map<String, Object> hotFolder = new HashMap<>(Map.of("adapterId", id, "inboxFolder", id + "/in",
                "outboxFolder", id + "/out", "failedFolder", id + "/failed", "workFolder", id + "/work",
                "scanInterval", 30, "numberOfReceivingThreads", 1, "numberOfSendingThreads", 1,
                "fileNamePattern", ".*", "fileProcessing", "MOVE"));
        hotFolder.put("acceptedFileExtensions", List.of("xml"));
        // Logs in as the first-start administrator and sends the returned token as bearer auth on
        // the hot folder request.
        ResponseEntity<Map> login = rest.postForEntity("/authenticate",
                Map.of("username", "xpadmin", "password", "xppass"), Map.class);
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth((String) login.getBody().get("token"));
        // Expects 201 for the created hot folder; any other code fails the case at once.
        assertThat(rest.exchange("/hotfolders", HttpMethod.POST, new HttpEntity<>(hotFolder, headers), String.class)
                .getStatusCodeValue()).isEqualTo(201);
    }
}
