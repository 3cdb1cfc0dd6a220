/*
 * Base class for daily maintenance threads. run loops until stopped: it computes the next run time
 * with nextRunAt, waits on a private lock until then, and calls the subclass's doCleanup when
 * isCleanupEnabled allows. onChange wakes the wait through the lock, and shutdown through an
 * interrupt. The changed flag is read and written only under the lock, while stopped is volatile
 * because shutdown sets it without the lock. A RuntimeException from a run is logged, and the loop
 * goes on to the next day.
 */
package de.seldadex.xmlpipe.messenger;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * A thread that runs a cleanup once a day at the cleanup time of the settings ("HH:mm:ss", by the
 * reference clock). {@link #onChange()} makes it read the settings again and wait for the new time.
 */
public abstract class CleanupThread extends Thread {

    /**
     * Used when the time in the settings is missing or cannot be parsed.
     */
    private static final LocalTime DEFAULT_CLEANUP_TIME = LocalTime.of(2, 0);

    private final ApplicationEventPublisher applicationEventPublisher;
    private final IMessengerConfig messengerConfig;
    private final IReferenceDateTask referenceDateTask;
    private final Object lock = new Object();
    private boolean changed;
    private volatile boolean stopped;

    protected CleanupThread(ApplicationEventPublisher applicationEventPublisher, IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask, String threadName) {
        super(threadName);
        // A daemon thread does not keep the JVM alive at exit.
        setDaemon(true);
        this.applicationEventPublisher = applicationEventPublisher;
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
    }

    protected abstract Logger getLogger();

    protected abstract void doCleanup();

    protected abstract boolean isCleanupEnabled();

    public abstract String getServiceName();

    protected IMessengerConfig getMessengerConfig() {
        return messengerConfig;
    }

    protected IReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }

    /**
     * The settings changed: the thread computes its next run from them again.
     */
    public void onChange() {
        synchronized (lock) {
            changed = true;
            lock.notifyAll();
        }
    }

    /**
     * Ends the thread; a running cleanup finishes first.
     */
    public void shutdown() {
        stopped = true;
        // Wakes the thread from lock.wait or another blocking call; the loop then sees stopped and
        // ends.
        interrupt();
    }

    @Override
    public void run() {
        getLogger().info("{} started", getServiceName());
        while (!stopped) {
            try {
                long runAt = nextRunAt();
                synchronized (lock) {
                    long remaining;
                    // The loop rechecks the remaining time against the reference clock after every
                    // wakeup, spurious ones included.
                    while (!changed && !stopped
                            && (remaining = runAt - referenceDateTask.getReferenceCurrentTimeMillis()) > 0) {
                        lock.wait(remaining);
                    }
                    if (changed) {
                        changed = false;
                        // A settings change discards the computed time and computes it again from
                        // the new settings.
                        continue;
                    }
                }
                if (stopped) {
                    break;
                }
                if (isCleanupEnabled()) {
                    getLogger().info("{}: cleanup started", getServiceName());
                    doCleanup();
                } else {
                    getLogger().info("{}: cleanup is switched off", getServiceName());
                }
            } catch (InterruptedException e) {
                if (stopped) {
                    break;
                }
            } catch (RuntimeException e) {
                getLogger().error(getServiceName() + ": cleanup failed", e);
            }
        }
        getLogger().info("{} stopped", getServiceName());
    }

    /**
     * The next time of day of the settings' cleanup time after the reference time now, in millis.
     */
    long nextRunAt() {
        long now = referenceDateTask.getReferenceCurrentTimeMillis();
        LocalDateTime current = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        LocalDateTime next = current.toLocalDate().atTime(cleanupTime());
        // A time already reached moves to the next day. At 02:00 exactly with cleanup time 02:00,
        // the next run is tomorrow at 02:00; at 01:30 it is today at 02:00. This also puts the run
        // after a finished cleanup on the following day.
        if (!next.isAfter(current)) {
            next = next.plusDays(1);
        }
        getLogger().info("{}: next cleanup at {}", getServiceName(), next);
        return next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private LocalTime cleanupTime() {
        try {
            return LocalTime.parse(messengerConfig.getDatabaseCleanupTimeAsString());
        } catch (DateTimeParseException | NullPointerException | javax.xml.bind.JAXBException e) {
            getLogger().error(getServiceName() + ": cleanup time not readable, using " + DEFAULT_CLEANUP_TIME + ": " + e);
            return DEFAULT_CLEANUP_TIME;
        }
    }
}
