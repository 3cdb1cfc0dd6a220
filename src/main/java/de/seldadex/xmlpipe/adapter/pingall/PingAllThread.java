/*
 * A daemon thread, started after construction and stopped before destruction, checks the ping-all
 * setting, pings every agreement partner whose profile is not local and then waits on a shared
 * lock. It waits the configured interval while ping-all is on, one minute after a failed round,
 * and until a wake-up while ping-all is off; wakeUpPingAll ends any wait early. Each ping is one
 * HTTP POST whose status is only logged.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;

/**
 * While ping-all is on, pings every remote partner of the agreements at the ping-all interval (minutes).
 * {@link #wakeUpPingAll()} makes it read the settings again and act at once.
 */
@Component
public class PingAllThread extends Thread {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + PingAllThread.class.getName());
    private static final long MINUTE_MS = 60_000L;

    private final IMessengerConfig messengerConfig;
    private final IAgreements agreements;
    private final IProfiles profiles;
    private final XpHttpClientManager httpClientManager;
    private final IIdGenerator idGenerator;
    private final Object lock = new Object();
    /**
     * Set by wakeUpPingAll and cleared after each wait, so a wake-up that arrives while a round is
     * running makes the next wait be skipped instead of being lost.
     */
    private boolean wokenUp;
    /**
     * Volatile because shutdown clears it from a thread other than the one looping in run.
     */
    private volatile boolean running = true;

    public PingAllThread(IMessengerConfig messengerConfig, IAgreements agreements, IProfiles profiles,
            XpHttpClientManager httpClientManager, IIdGenerator idGenerator) {
        super("PingAllThread");
        setDaemon(true);
        this.messengerConfig = messengerConfig;
        this.agreements = agreements;
        this.profiles = profiles;
        this.httpClientManager = httpClientManager;
        this.idGenerator = idGenerator;
    }

    @PostConstruct
    void startThread() {
        start();
    }

    @PreDestroy
    void shutdown() {
        running = false;
        // Clearing running ends the loop, and the interrupt makes a pending lock.wait throw, so
        // run returns at once.
        interrupt();
    }

    /** Makes the thread read the settings again and, if ping-all is on, ping at once. */
    public void wakeUpPingAll() {
        synchronized (lock) {
            wokenUp = true;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            long waitMs = 0;
            try {
                if (messengerConfig.isPingAllEnabled()) {
                    pingAllPartners();
                    // The setting is raised to at least 1, so 0 or a negative value still waits a
                    // minute; 5 gives 5 × 60000 = 300000 ms.
                    waitMs = Math.max(1, messengerConfig.getPingAllInterval()) * MINUTE_MS;
                }
            } catch (JAXBException | RuntimeException e) {
                LOG.warn("Ping-all failed: {}", e.toString());
                // A failed round retries after one minute, whatever the interval setting.
                waitMs = MINUTE_MS;
            }
            try {
                synchronized (lock) {
                    // 0 waits until the next wake-up: ping-all is off.
                    while (!wokenUp && running) {
                        lock.wait(waitMs);
                        // A timed wait leaves the loop after one wait, whether it timed out, was
                        // notified or woke spuriously; only the untimed wait repeats until wokenUp
                        // is set or running is cleared.
                        if (waitMs > 0) {
                            break;
                        }
                    }
                    // Cleared before the next round, which rereads the settings itself, so several
                    // wake-ups during one wait cause only one extra round.
                    wokenUp = false;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Pings every remote partner of the agreements once. */
    void pingAllPartners() {
        for (Agreement agreement : agreements.getAgreements()) {
            // A partner whose profile cannot be read counts as not remote and is skipped.
            if (isRemote(agreement.getOtherPartnerId())) {
                try {
                    sendPing(agreement, agreement.getCommunication(agreement.getOwnPartnerId(), agreement.getOtherPartnerId()));
                } catch (CommunicationNotFoundException e) {
                    // Only this agreement is skipped; the other partners are still pinged.
                    LOG.warn("Ping-all: {}", e.getMessage());
                }
            }
        }
    }

    private boolean isRemote(String partnerId) {
        try {
            return !profiles.getProfileForLocalId(partnerId).isLocal();
        } catch (ProfileException e) {
            return false;
        }
    }

    /**
     * Sends one ping from the own partner of the agreement to its partner at the address of the communication,
     * over the messenger's HTTP transport, and logs the answer.
     */
    void sendPing(Agreement agreement, Communication communication) {
        // An address that is not a valid URI throws IllegalArgumentException out of the whole
        // round, and run answers that by retrying after a minute.
        HttpRequest request = HttpRequest.newBuilder(URI.create(communication.getAddress()))
                .timeout(Duration.ofMinutes(1))
                .header("Content-Type", "text/xml")
                .header("Message-ID", idGenerator.generateMessageId())
                .POST(HttpRequest.BodyPublishers.ofString("<ping from=\"" + agreement.getOwnPartnerId() + "\" to=\""
                        + agreement.getOtherPartnerId() + "\"/>"))
                .build();
        try {
            int status = httpClientManager.getHttpClient(null, null).send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            LOG.info("Ping-all: {} at {} answered the ping from {} with {}", agreement.getOtherPartnerId(),
                    communication.getAddress(), agreement.getOwnPartnerId(), status);
        } catch (IOException e) {
            LOG.warn("Ping-all: {} at {} cannot be reached: {}", agreement.getOtherPartnerId(), communication.getAddress(), e.toString());
        } catch (InterruptedException e) {
            // Keeps the interrupt flag, so the next lock.wait in run throws and the thread ends.
            Thread.currentThread().interrupt();
        }
    }
}
