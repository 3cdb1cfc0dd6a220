/*
 * Copies the five queue settings between MessageQueueDto and XpMessageQueueDto, one to one in each
 * direction, with no unit conversion.
 */
package de.callalor.xmlpipe.rest.settings.messagequeue;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;

/**
 * Converts the message queue section.
 */
@Component
public class MessengerConfigurationMessageQueueFactory implements IDtoFactory<MessageQueueDto, XpMessageQueueDto> {

    @Override
    public MessageQueueDto create(XpMessageQueueDto v) {
        // Each getter's value goes straight into the matching setter, so units stay as the Xp
        // model holds them. A field added to either DTO must be added here and in parse.
        return new MessageQueueDto()
                .setInboundQueueDeliveryTimeout(v.getInboundQueueDeliveryTimeout())
                .setInboundQueueNotificationRetry(v.getInboundQueueNotificationRetry())
                .setInboundQueueRetryDelay(v.getInboundQueueRetryDelay())
                .setInboundQueueScanInterval(v.getInboundQueueScanInterval())
                .setOutboundQueueScanInterval(v.getOutboundQueueScanInterval());
    }

    @Override
    public XpMessageQueueDto parse(MessageQueueDto d) {
        // After validation, every value here is non-null and at least 0. Without validation, nulls
        // pass through unchanged.
        return new XpMessageQueueDto()
                .setInboundQueueDeliveryTimeout(d.getInboundQueueDeliveryTimeout())
                .setInboundQueueNotificationRetry(d.getInboundQueueNotificationRetry())
                .setInboundQueueRetryDelay(d.getInboundQueueRetryDelay())
                .setInboundQueueScanInterval(d.getInboundQueueScanInterval())
                .setOutboundQueueScanInterval(d.getOutboundQueueScanInterval());
    }
}
