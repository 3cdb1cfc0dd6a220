/*
 * Retry interval and retry count, nested in CommunicationDto and required there.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the default retransmission of unanswered messages.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the default retransmission of unanswered messages.")
public class RetransmissionDto {

    @NotNull
    @Min(0)
    @Schema(description = "Minutes between two retransmissions.")
    private Integer retryInterval;

    @NotNull
    @Min(0)
    @Schema(description = "The number of retransmissions.")
    private Integer numberOfRetries;
}
