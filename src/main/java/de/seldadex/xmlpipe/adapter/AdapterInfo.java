/*
 * Describes one delivery target: a fixed id and address, capability flags set after construction,
 * and run-time state shared between delivery threads. The down flag is volatile and the thread
 * count atomic, so threads see each other's updates without locking. The capability flags and
 * maximumThreads are plain fields.
 */
package de.seldadex.xmlpipe.adapter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An adapter the messenger delivers inbound messages to: its id, its address (a URL, or
 * {@value #INTERNAL} for an adapter that runs inside the messenger), what it supports, and its
 * run-time state (down, threads delivering to it now).
 */
public class AdapterInfo {

    /** The address of an adapter inside the messenger (a hot folder). */
    public static final String INTERNAL = "INTERNAL";

    private final String id;
    private final String address;
    private boolean supportsAcknowledgements;
    private boolean supportsAttachments;
    private boolean acceptsPartnerChangeEvents;
    private boolean acceptsPartnerCertificateChangeEvents;
    private boolean acceptsAgreementChangeEvents;
    private boolean supportsStatusResponses;
    private boolean supportsErrorNotifications;
    /**
     * Defaults to one delivery at a time until it is set.
     */
    private int maximumThreads = 1;
    private volatile boolean down;
    /**
     * Counts deliveries in progress; nothing in this class compares it with maximumThreads.
     */
    private final AtomicInteger currentThreads = new AtomicInteger();

    /**
     * The id and address are fixed; every capability flag starts false and must be set explicitly.
     */
    public AdapterInfo(String id, String address) {
        this.id = id;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public boolean supportsAcknowledgements() {
        return supportsAcknowledgements;
    }

    public void setSupportsAcknowledgements(boolean supportsAcknowledgements) {
        this.supportsAcknowledgements = supportsAcknowledgements;
    }

    public boolean supportsAttachments() {
        return supportsAttachments;
    }

    public void setSupportsAttachments(boolean supportsAttachments) {
        this.supportsAttachments = supportsAttachments;
    }

    public boolean acceptsPartnerChangeEvents() {
        return acceptsPartnerChangeEvents;
    }

    public void setAcceptsPartnerChangeEvents(boolean acceptsPartnerChangeEvents) {
        this.acceptsPartnerChangeEvents = acceptsPartnerChangeEvents;
    }

    public boolean acceptsPartnerCertificateChangeEvents() {
        return acceptsPartnerCertificateChangeEvents;
    }

    public void setAcceptsPartnerCertificateChangeEvents(boolean acceptsPartnerCertificateChangeEvents) {
        this.acceptsPartnerCertificateChangeEvents = acceptsPartnerCertificateChangeEvents;
    }

    public boolean acceptsAgreementChangeEvents() {
        return acceptsAgreementChangeEvents;
    }

    public void setAcceptsAgreementChangeEvents(boolean acceptsAgreementChangeEvents) {
        this.acceptsAgreementChangeEvents = acceptsAgreementChangeEvents;
    }

    public boolean supportsStatusResponses() {
        return supportsStatusResponses;
    }

    public void setSupportsStatusResponses(boolean supportsStatusResponses) {
        this.supportsStatusResponses = supportsStatusResponses;
    }

    public boolean supportsErrorNotifications() {
        return supportsErrorNotifications;
    }

    public void setSupportsErrorNotifications(boolean supportsErrorNotifications) {
        this.supportsErrorNotifications = supportsErrorNotifications;
    }

    /** How many messages may be delivered to the adapter at the same time. */
    public int getMaximumThreads() {
        return maximumThreads;
    }

    /**
     * No range check: zero or a negative value is stored as given.
     */
    public void setMaximumThreads(int maximumThreads) {
        this.maximumThreads = maximumThreads;
    }

    public boolean isDown() {
        return down;
    }

    public void setIsDown(boolean down) {
        this.down = down;
    }

    /** Counts a delivery to the adapter that starts now. */
    public void increaseCurrentThreads() {
        // Atomic, so concurrent starts are never lost.
        currentThreads.incrementAndGet();
    }

    /** Counts a delivery to the adapter that has ended. */
    public void decreaseCurrentThreads() {
        // Floors at zero in one atomic step: at 2 it becomes 1, and at 0 it stays 0, so an extra
        // decrease cannot make the count negative.
        currentThreads.updateAndGet(n -> Math.max(0, n - 1));
    }

    public int getCurrentThreads() {
        return currentThreads.get();
    }

    public boolean isInternal() {
        // An exact, case-sensitive match of the address against INTERNAL; an address of null or
        // "internal" is not internal.
        return INTERNAL.equals(address);
    }
}
