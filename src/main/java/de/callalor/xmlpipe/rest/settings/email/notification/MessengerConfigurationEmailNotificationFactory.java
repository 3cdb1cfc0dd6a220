/*
 * Translates the e-mail notification settings between the REST DTO tree and the Xp configuration
 * tree, in both directions. create walks the Xp model into REST objects, and parse walks the REST
 * objects back. Each direction rebuilds three lists: message event receivers, system event
 * receivers and cron expressions. Subject elements go through the private create and parse
 * overloads, and every list passes through map, so the result never shares a list with its source.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.message.MessageLogEvent;
import de.callalor.xmlpipe.rest.settings.email.notification.message.ISubjectElement;
import de.callalor.xmlpipe.rest.settings.email.notification.message.MessageEventReceiverDto;
import de.callalor.xmlpipe.rest.settings.email.notification.message.SubjectElementTextDto;
import de.callalor.xmlpipe.rest.settings.email.notification.message.SubjectElementVariableDto;
import de.callalor.xmlpipe.rest.settings.email.notification.message.SubjectElementXPathDto;
import de.callalor.xmlpipe.rest.settings.email.notification.system.SystemEventReceiverDto;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpCronExpressionDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;

/**
 * Converts the e-mail notification section: message event ids go to and from {@link MessageLogEvent}, system
 * event ids to and from {@link SystemEvent}.
 */
@Component
public class MessengerConfigurationEmailNotificationFactory implements IDtoFactory<EmailNotificationDto, XpEmailNotificationDto> {

    @Override
    public EmailNotificationDto create(XpEmailNotificationDto v) {
        // Each receiver and cron entry becomes a new object with its fields copied one to one.
        // Only the event ids and the subject elements are converted. The stored message event ids
        // are turned into an array for MessageLogEvent.ofEventIds, while system event ids are
        // looked up one at a time with SystemEvent.getSystemEvent.
        return new EmailNotificationDto()
                .setMessageEventReceiverDtos(map(v.getMessageEventReceiverDtos(), r -> new MessageEventReceiverDto()
                        .setEmail(r.getEmail())
                        .setWithHtmlAttachment(r.isWithHtmlAttachment())
                        .setMessageEventIds(MessageLogEvent.ofEventIds(r.getMessageEventIds().toArray(new Integer[0])))
                        .setSubjectElements(map(r.getSubjectElements(), this::create))))
                .setSystemEventReceiverDtos(map(v.getSystemEventReceiverDtos(), r -> new SystemEventReceiverDto()
                        .setEmail(r.getEmail())
                        .setSubject(r.getSubject())
                        .setMessageEventIds(map(r.getMessageEventIds(), SystemEvent::getSystemEvent))))
                .setCronExpressionDtos(map(v.getCronExpressionDtos(), c -> new CronExpressionDto()
                        .setCronExpression(c.getCronExpression())
                        .setMaxNotificationPerMail(c.getMaxNotificationPerMail())));
    }

    @Override
    public XpEmailNotificationDto parse(EmailNotificationDto d) {
        // Mirrors create field for field, so a change to any of the three lists must be made in
        // both methods. Event objects are reduced back to ids with MessageLogEvent.getEventId and
        // SystemEvent.getId.
        return new XpEmailNotificationDto()
                .setMessageEventReceiverDtos(map(d.getMessageEventReceiverDtos(), r -> new XpMessageEventReceiverDto()
                        .setEmail(r.getEmail())
                        .setWithHtmlAttachment(r.isWithHtmlAttachment())
                        .setMessageEventIds(map(r.getMessageEventIds(), MessageLogEvent::getEventId))
                        .setSubjectElements(map(r.getSubjectElements(), this::parse))))
                .setSystemEventReceiverDtos(map(d.getSystemEventReceiverDtos(), r -> new XpSystemEventReceiverDto()
                        .setEmail(r.getEmail())
                        .setSubject(r.getSubject())
                        .setMessageEventIds(map(r.getMessageEventIds(), SystemEvent::getId))))
                .setCronExpressionDtos(map(d.getCronExpressionDtos(), c -> new XpCronExpressionDto()
                        .setCronExpression(c.getCronExpression())
                        .setMaxNotificationPerMail(c.getMaxNotificationPerMail())));
    }

    /**
     * Picks the REST subtype by testing for text first, then for variable. Anything else is cast
     * to the XPath type, so a further subtype of IXpSubjectElement would end in a
     * ClassCastException here and needs its own branch. The value is copied unchanged.
     */
    private ISubjectElement create(IXpSubjectElement element) {
        if (element instanceof XpSubjectElementTextDto) {
            return new SubjectElementTextDto().setValue(((XpSubjectElementTextDto) element).getValue());
        } else if (element instanceof XpSubjectElementVariableDto) {
            return new SubjectElementVariableDto().setValue(((XpSubjectElementVariableDto) element).getValue());
        }
        return new SubjectElementXPathDto().setValue(((XpSubjectElementXPathDto) element).getValue());
    }

    /**
     * Inverse of the create overload, with the same order of tests: text, then variable, with
     * XPath as the fallback cast.
     */
    private IXpSubjectElement parse(ISubjectElement element) {
        if (element instanceof SubjectElementTextDto) {
            return new XpSubjectElementTextDto().setValue(((SubjectElementTextDto) element).getValue());
        } else if (element instanceof SubjectElementVariableDto) {
            return new XpSubjectElementVariableDto().setValue(((SubjectElementVariableDto) element).getValue());
        }
        return new XpSubjectElementXPathDto().setValue(((SubjectElementXPathDto) element).getValue());
    }

    /**
     * Maps the elements in list order into a new list, so an empty list gives an empty result. A
     * null list throws NullPointerException at stream(), so every list passed in must be present.
     */
    private static <A, B> List<B> map(List<A> list, java.util.function.Function<A, B> mapper) {
        return list.stream().map(mapper).collect(Collectors.toList());
    }
}
