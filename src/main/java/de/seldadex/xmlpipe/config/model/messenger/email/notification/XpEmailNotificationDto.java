/*
 * Collects three lists for email notifications: receivers of message events, receivers of system
 * events and cron schedules. Each setter copies the given list into a new ArrayList, so later
 * changes to the caller's list do not reach this object, while each getter returns the stored list
 * itself. equals and hashCode compare the lists element by element in order.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification;

import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpEmailNotificationDto {

    /**
     * All three lists stay null until their setter runs; the getters then return null, not an
     * empty list.
     */
    private List<XpMessageEventReceiverDto> messageEventReceiverDtos;
    private List<XpSystemEventReceiverDto> systemEventReceiverDtos;
    private List<XpCronExpressionDto> cronExpressionDtos;

    public List<XpMessageEventReceiverDto> getMessageEventReceiverDtos() {
        return messageEventReceiverDtos;
    }

    public XpEmailNotificationDto setMessageEventReceiverDtos(List<XpMessageEventReceiverDto> messageEventReceiverDtos) {
        // The copy holds the same element references, so the contained DTOs are shared with the
        // caller; passing null throws NullPointerException from the ArrayList constructor.
        this.messageEventReceiverDtos = new ArrayList<>(messageEventReceiverDtos);
        return this;
    }

    public List<XpSystemEventReceiverDto> getSystemEventReceiverDtos() {
        return systemEventReceiverDtos;
    }

    public XpEmailNotificationDto setSystemEventReceiverDtos(List<XpSystemEventReceiverDto> systemEventReceiverDtos) {
        this.systemEventReceiverDtos = new ArrayList<>(systemEventReceiverDtos);
        return this;
    }

    /**
     * Returns the internal list, so adding to or removing from it changes this object's state and
     * its hash code.
     */
    public List<XpCronExpressionDto> getCronExpressionDtos() {
        return cronExpressionDtos;
    }

    public XpEmailNotificationDto setCronExpressionDtos(List<XpCronExpressionDto> cronExpressionDtos) {
        this.cronExpressionDtos = new ArrayList<>(cronExpressionDtos);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpEmailNotificationDto)) return false;
        XpEmailNotificationDto that = (XpEmailNotificationDto) o;
        // List.equals is order-sensitive and counts duplicates: lists [a, b] and [b, a] are
        // unequal, as are [a] and [a, a].
        return Objects.equals(messageEventReceiverDtos, that.messageEventReceiverDtos) &&
            Objects.equals(systemEventReceiverDtos, that.systemEventReceiverDtos) &&
            Objects.equals(cronExpressionDtos, that.cronExpressionDtos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageEventReceiverDtos, systemEventReceiverDtos, cronExpressionDtos);
    }

    @Override
    public String toString() {
        return "XpEmailNotificationDto{" +
            "messageEventReceiverDtos=" + messageEventReceiverDtos +
            ", systemEventReceiverDtos=" + systemEventReceiverDtos +
            ", cronExpressionDtos=" + cronExpressionDtos +
            '}';
    }
}
