/*
 * Switch and interval for pinging all partners, nested in CommunicationDto and required there.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds whether and how often all partners are pinged.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds whether and how often all partners are pinged.")
public class PingAllDto {

    @Schema(description = "Whether all partners are pinged.")
    private boolean pingAll;

    /**
     * Required and at least 1 even when pingAll is false, because none of these constraints look
     * at the flag.
     */
    @NotNull
    @Min(1)
    @Schema(description = "Minutes between two pings of all partners.")
    private Integer pingAllInterval;
}
