/*
 * Supplies the current time on which cleanup scheduling, the archive cleanup cutoff and the
 * archiver's fallback message time are based.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.Date;

/**
 * The messenger's reference clock: the system clock corrected by the offset measured against the
 * configured NTP servers when NTP is on.
 */
public interface IReferenceDateTask {

    long getReferenceCurrentTimeMillis();

    Date getReferenceDate();

    /**
     * Measures the offset again now (or drops it when NTP is off).
     */
    void updateNow() throws InterruptedException;
}
