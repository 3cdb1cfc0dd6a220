/*
 * A chainable bean wrapping the list of maintenance periods, which starts empty. Nothing here
 * checks periods for overlap or order.
 */
package de.seldadex.xmlpipe.config.model.messenger.maintenance;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The maintenance periods.
 */
@Data
@Accessors(chain = true)
public class XpMaintenanceDto {

    private List<XpMaintenancePeriodDto> maintenancePeriodDtos = new ArrayList<>();
}
