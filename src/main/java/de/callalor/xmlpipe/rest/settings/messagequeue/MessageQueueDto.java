/*
 * Queue timing and retry settings. Every field is a boxed Integer with @NotNull and @Min(0), so
 * each value must be present and non-negative, with zero allowed.
 */
package de.callalor.xmlpipe.rest.settings.messagequeue;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the message queue configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the message queue configuration of the messenger.")
public class MessageQueueDto {

    @NotNull
    @Min(0)
    @Schema(description = "Seconds a delivery to an adapter may take.")
    private Integer inboundQueueDeliveryTimeout;

    @NotNull
    @Min(0)
    @Schema(description = "How often a notification to an adapter is retried.")
    private Integer inboundQueueNotificationRetry;

    @NotNull
    @Min(0)
    @Schema(description = "Seconds between two deliveries of a message to an adapter.")
    private Integer inboundQueueRetryDelay;

    @NotNull
    @Min(0)
    @Schema(description = "Scan interval of the inbound queue.")
    private Integer inboundQueueScanInterval;

    @NotNull
    @Min(0)
    @Schema(description = "Scan interval of the outbound queue.")
    private Integer outboundQueueScanInterval;
}
