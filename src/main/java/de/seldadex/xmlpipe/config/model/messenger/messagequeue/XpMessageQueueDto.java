/*
 * A chainable bean with the inbound delivery, notification and retry settings and the scan
 * intervals of both queues. Every value is boxed and may be null.
 */
package de.seldadex.xmlpipe.config.model.messenger.messagequeue;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Inbound and outbound queue settings; timeout and retry delay in seconds.
 */
@Data
@Accessors(chain = true)
public class XpMessageQueueDto {

    private Integer inboundQueueDeliveryTimeout;
    private Integer inboundQueueNotificationRetry;
    private Integer inboundQueueRetryDelay;
    private Integer inboundQueueScanInterval;
    private Integer outboundQueueScanInterval;
}
