/*
 * Keeps a clock offset in milliseconds and adds it to the local time to give the reference time. A
 * scheduled tick runs once a minute and calls updateNow when no attempt has been made yet or the
 * configured interval has passed since the last attempt. updateNow asks the configured NTP servers
 * in order and stores the offset from the first one that answers. The offset and the last-attempt
 * time are volatile fields, so readers see them without taking the lock that updateNow holds.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.NtpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * The reference clock. When NTP is on, the offset to the first NTP server that answers is measured
 * at the start and then every synchronisation interval of the settings.
 */
@Service
public class ReferenceDateTask implements IReferenceDateTask {

    private static final Logger LOG = LoggerFactory.getLogger(ReferenceDateTask.class);

    private static final int NTP_TIMEOUT_MILLIS = 5000;

    private final IMessengerConfig messengerConfig;

    /**
     * Zero until a server answers, and reset to zero when NTP is switched off; readers never block
     * on it.
     */
    private volatile long offsetMillis;

    /**
     * Zero means no attempt yet, so the first tick always measures.
     */
    private volatile long lastUpdate;

    public ReferenceDateTask(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    @Override
    public long getReferenceCurrentTimeMillis() {
        // Example: a local time of 1,000,000 ms with an offset of -250 gives a reference time of
        // 999,750.
        return System.currentTimeMillis() + offsetMillis;
    }

    @Override
    public Date getReferenceDate() {
        return new Date(getReferenceCurrentTimeMillis());
    }

    /**
     * Checks once a minute whether the synchronisation interval has passed.
     */
    @Scheduled(initialDelay = 0, fixedDelay = 60_000)
    public void tick() throws InterruptedException {
        long interval;
        try {
            // The interval is at least one hour: a setting of 0 or less becomes 1, which is
            // 3,600,000 ms.
            interval = TimeUnit.HOURS.toMillis(Math.max(1, messengerConfig.getNtpServerSynchronizeIntervalHours()));
        } catch (Exception e) {
            LOG.warn("Could not read the NTP synchronisation interval: {}", e.toString());
            // When the setting cannot be read, no measurement is made on this tick; the next tick
            // tries again a minute later.
            return;
        }
        if (lastUpdate == 0 || System.currentTimeMillis() - lastUpdate >= interval) {
            updateNow();
        }
    }

    @Override
    public synchronized void updateNow() throws InterruptedException {
        // The attempt time is taken first, so a failed measurement also waits a full interval
        // before the next scheduled try.
        lastUpdate = System.currentTimeMillis();
        List<NtpServer> servers;
        try {
            if (!messengerConfig.isNtpEnabled()) {
                // Switching NTP off drops any earlier offset, so the reference clock becomes the
                // local clock.
                offsetMillis = 0;
                return;
            }
            servers = messengerConfig.getNtpServers();
        } catch (Exception e) {
            LOG.warn("Could not read the NTP settings: {}", e.toString());
            // Unreadable settings leave the old offset in place.
            return;
        }
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(NTP_TIMEOUT_MILLIS);
        try {
            // A null server list counts as empty, so the loop is skipped and only the warning
            // below is logged.
            for (NtpServer server : servers == null ? List.<NtpServer>of() : servers) {
                // Thread.interrupted clears the flag; throwing InterruptedException hands the
                // interruption to the caller between servers.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                try {
                    TimeInfo info = client.getTime(InetAddress.getByName(server.getServer()));
                    info.computeDetails();
                    if (info.getOffset() != null) {
                        // The first server that yields an offset wins; the later ones are not
                        // asked.
                        offsetMillis = info.getOffset();
                        LOG.info("Reference clock offset to NTP server {}: {} ms", server.getServer(), offsetMillis);
                        return;
                    }
                } catch (IOException e) {
                    // Only I/O failures move on to the next server; with the 5 s timeout, each
                    // silent server costs up to five seconds.
                    LOG.warn("NTP server {} did not answer: {}", server.getServer(), e.toString());
                }
            }
            // Reached when every server failed or gave no offset; the old offset is kept, not
            // reset.
            LOG.warn("No NTP server answered; the reference clock keeps its offset of {} ms", offsetMillis);
        } finally {
            // The client is closed on every path, including the early return and an interruption.
            client.close();
        }
    }
}
