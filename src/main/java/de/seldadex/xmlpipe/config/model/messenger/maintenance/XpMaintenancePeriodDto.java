/*
 * A chainable bean for one period. Start and end are LocalDateTime values without a zone, and four
 * independent switches say what is stopped or rejected during the period.
 */
package de.seldadex.xmlpipe.config.model.messenger.maintenance;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * A maintenance period (local time) and what is stopped during it.
 */
@Data
@Accessors(chain = true)
public class XpMaintenancePeriodDto {

    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private boolean stopDeliveryToAdapters;
    private boolean stopDeliveryToPartners;
    private boolean rejectIncomingMessages;
    private boolean rejectOutgoingMessages;
}
