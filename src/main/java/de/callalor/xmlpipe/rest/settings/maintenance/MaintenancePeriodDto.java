/*
 * One maintenance window in local date-time with four independent switches, all copied unchanged
 * to XpMaintenancePeriodDto.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import java.time.LocalDateTime;

import javax.validation.constraints.NotNull;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds a maintenance period (local time) and what is stopped during it.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds a maintenance period (local time) and what is stopped during it.")
public class MaintenancePeriodDto {

    /**
     * Required. A LocalDateTime carries no zone, so the value is taken as wall-clock time.
     */
    @NotNull
    @Schema(description = "The start of the period.", example = "2024-05-01T20:00:00")
    private LocalDateTime startDate;

    @NotNull
    @Schema(description = "The end of the period.", example = "2024-05-01T23:00:00")
    private LocalDateTime endDate;

    /**
     * The four flags are primitives, so any flag left out of the JSON reads as false, and the
     * period then stops nothing of that kind.
     */
    @Schema(description = "Whether delivery to adapters stops.")
    private boolean stopDeliveryToAdapters;

    @Schema(description = "Whether delivery to partners stops.")
    private boolean stopDeliveryToPartners;

    @Schema(description = "Whether incoming messages are rejected.")
    private boolean rejectIncomingMessages;

    @Schema(description = "Whether outgoing messages are rejected.")
    private boolean rejectOutgoingMessages;
}
