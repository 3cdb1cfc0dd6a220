/*
 * Wrapper for the list of maintenance periods.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the maintenance periods of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the maintenance periods of the messenger.")
public class MaintenanceDto {

    @NotNull
    @Size(max = 100)
    @Schema(description = "The maintenance periods.")
    private List<@NotNull @Valid MaintenancePeriodDto> maintenancePeriodDtos = new ArrayList<>();
}
