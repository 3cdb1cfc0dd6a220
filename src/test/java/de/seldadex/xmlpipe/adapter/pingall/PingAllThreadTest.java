/*
 * A stub HTTP server on a loopback port plays the remote partner. A generated home holds one local
 * profile, one remote profile and an agreement whose communication address points at that server.
 * Each request the server gets is reduced to one line and put in a queue, which the test polls
 * with timeouts. Ping-all must send nothing while it is disabled. After it is enabled in the
 * config and woken up, it must POST a ping that carries a Message-ID header containing "@".
 */
package de.seldadex.xmlpipe.adapter.pingall;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

import de.callalor.xmlpipe.messenger.MessengerApplication;
import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * Ping-all pings the remote partner of an agreement at the address of its communication.
 */
@SpringBootTest(classes = MessengerApplication.class)
class PingAllThreadTest {

    /**
     * Static, because the property source runs before the Spring context exists. A blocking queue
     * lets the test wait for the server thread's requests.
     */
    private static final BlockingQueue<String> PINGS = new LinkedBlockingQueue<>();
    private static HttpServer partner;

    @DynamicPropertySource
    static void home(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 picks a free port. The server starts here, before the home is written, so its
        // real port can go into the agreement.
        partner = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partner.createContext("/", exchange -> {
            // Turns each request into "METHOD Message-ID body", for example "POST <id> <ping
            // .../>", so one string assertion covers all three.
            String ping = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Message-ID") + " "
                    + new String(exchange.getRequestBody().readAllBytes());
            // A length of -1 sends 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            PINGS.add(ping);
        });
        partner.start();
        Path home = Files.createTempDirectory("pingall-home");
        Files.createDirectories(home.resolve("profiles"));
        Files.createDirectories(home.resolve("agreements"));
        Files.writeString(home.resolve("profiles/own.xml"),
                "<partner local=\"true\"><localId>own</localId><internalId>1</internalId></partner>");
        Files.writeString(home.resolve("profiles/partner.xml"),
                "<partner local=\"false\"><localId>partner</localId><internalId>2</internalId></partner>");
        // The communication from "own" to "partner" points at the stub server, so a ping sent to
        // that address reaches the queue.
        Files.writeString(home.resolve("agreements/a1.xml"), "<agreement id=\"a1\" ownPartner=\"own\" otherPartner=\"partner\">"
                + "<communication sender=\"own\" receiver=\"partner\" address=\"http://127.0.0.1:" + partner.getAddress().getPort()
                + "/as2\"/></agreement>");
        registry.add("messenger.home", home::toString);
    }

    @AfterAll
    static void stop() {
        partner.stop(0);
    }

    @Autowired
    private IMessengerConfig messengerConfig;
    @Autowired
    private PingAllThread pingAllThread;

    @Test
    void aWakeUpWithPingAllOnPingsTheRemotePartner() throws InterruptedException {
        // Waits half a second to show that, by default, no ping arrives before ping-all is
        // switched on.
        assertThat(PINGS.poll(500, TimeUnit.MILLISECONDS)).as("ping-all is off by default").isNull();

        messengerConfig.setPingAllEnabled(true);
        pingAllThread.wakeUpPingAll();

        assertThat(PINGS.poll(10, TimeUnit.SECONDS)).startsWith("POST ").contains("@").endsWith("<ping from=\"own\" to=\"partner\"/>");
    }
}
