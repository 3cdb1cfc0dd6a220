/*
 * Holds one maintenance window as epoch-millisecond start and end, plus four flags for what stops
 * during it; Lombok generates the accessors, equality and both constructors.
 */
package de.seldadex.xmlpipe.messenger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A maintenance period (epoch milliseconds) and what is stopped during it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MaintenanceService {

    private long start;
    private long end;
    private boolean stopDeliveryToAdapters;
    private boolean stopDeliveryToPartners;
    private boolean rejectIncomingMessages;
    private boolean rejectOutgoingMessages;
}
