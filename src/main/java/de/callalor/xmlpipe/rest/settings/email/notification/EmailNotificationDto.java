/*
 * Groups the email notification settings into three lists: receivers of message events, receivers
 * of system events and cron schedules. Bean Validation requires each list to be present, caps its
 * size, rejects null entries and validates every entry through @Valid. Setters copy the given list
 * into a new ArrayList, while getters hand out that stored list itself, so the object owns its
 * lists but callers reading them can still change them.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import de.callalor.xmlpipe.rest.settings.email.notification.message.MessageEventReceiverDto;
import de.callalor.xmlpipe.rest.settings.email.notification.system.SystemEventReceiverDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the email notification configuration of the messenger.
 */
@Validated
@Schema(description = "Holds the email notification configuration of the messenger.")
public class EmailNotificationDto
{
    /**
     * Allows at most 100 receivers; an empty list passes, because there is no lower bound.
     */
    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description = "You can use the notification service to send emails to one or more specified addresses whenever "
                          + "certain message events occur.")
    private List<@NotNull @Valid MessageEventReceiverDto> messageEventReceiverDtos;

    @NotNull
    @Valid
    @Size(max = 100)
    @Schema(description = "You can use the notification service to send emails to one or more specified addresses whenever "
                          + "certain system events occur.")
    private List<@NotNull @Valid SystemEventReceiverDto> systemEventReceiverDtos;

    /**
     * Limited to 20 schedules, fewer than the 100 allowed for each receiver list.
     */
    @NotNull
    @Valid
    @Size(max = 20)
    @Schema(description = "One or more eMail notifications can be scheduled by using standard unix \"cron expressions\". "
                          + "If two time ranges are overlapping, then both send intervals will apply for the overlapping "
                          + "time range. Cron expressions are described at http://en.wikipedia.org/wiki/CRON_expression.")
    private List<@NotNull @Valid CronExpressionDto> cronExpressionDtos;



    /**
     * Returns the stored list without copying, so adding or removing through the result changes
     * this object, including its equality and hash code.
     */
    public List<MessageEventReceiverDto> getMessageEventReceiverDtos()
    {
        return messageEventReceiverDtos;
    }

    /**
     * Copying decouples the stored list from the caller's; passing null throws
     * NullPointerException from the ArrayList constructor, so these setters cannot be used to
     * clear a field.
     */
    public EmailNotificationDto setMessageEventReceiverDtos(List<MessageEventReceiverDto> messageEventReceiverDtos)
    {
        this.messageEventReceiverDtos = new ArrayList<>(messageEventReceiverDtos);
        return this;
    }

    public List<SystemEventReceiverDto> getSystemEventReceiverDtos()
    {
        return systemEventReceiverDtos;
    }

    public EmailNotificationDto setSystemEventReceiverDtos(List<SystemEventReceiverDto> systemEventReceiverDtos)
    {
        this.systemEventReceiverDtos = new ArrayList<>(systemEventReceiverDtos);
        return this;
    }

    public List<CronExpressionDto> getCronExpressionDtos()
    {
        return cronExpressionDtos;
    }

    public EmailNotificationDto setCronExpressionDtos(List<CronExpressionDto> cronExpressionDtos)
    {
        this.cronExpressionDtos = new ArrayList<>(cronExpressionDtos);
        return this;
    }

    /**
     * Lists compare element by element in order, so the same receivers in a different order make
     * two objects unequal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof EmailNotificationDto))
        {
            return false;
        }
        EmailNotificationDto that = (EmailNotificationDto) o;
        return Objects.equals(messageEventReceiverDtos, that.messageEventReceiverDtos) &&
               Objects.equals(systemEventReceiverDtos, that.systemEventReceiverDtos) &&
               Objects.equals(cronExpressionDtos, that.cronExpressionDtos);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(messageEventReceiverDtos, systemEventReceiverDtos, cronExpressionDtos);
    }

    /**
     * Relies on each element's own toString for the list contents.
     */
    @Override
    public String toString()
    {
        return "EmailNotificationDto{" + "messageEventReceiverDtos=" + messageEventReceiverDtos + ", systemEventReceiverDtos="
               + systemEventReceiverDtos + ", cronExpressionDtos=" + cronExpressionDtos + '}';
    }
}
