/*
 * Converts the list of maintenance periods between MaintenanceDto and XpMaintenanceDto. Each
 * direction streams the list, builds a fresh period per entry with start, end and the four flags,
 * and collects the periods into a new list, so the two trees share no list or period objects.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import java.util.stream.Collectors;

import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;

/**
 * Converts the maintenance section.
 */
@Component
public class MessengerConfigurationMaintenanceFactory implements IDtoFactory<MaintenanceDto, XpMaintenanceDto> {

    @Override
    public MaintenanceDto create(XpMaintenanceDto v) {
        // Order is kept, and an empty list yields an empty list. A null list from
        // getMaintenancePeriodDtos would throw NullPointerException at stream().
        return new MaintenanceDto()
                .setMaintenancePeriodDtos(v.getMaintenancePeriodDtos().stream().map(p -> new MaintenancePeriodDto()
                        .setStartDate(p.getStartDate())
                        .setEndDate(p.getEndDate())
                        .setStopDeliveryToAdapters(p.isStopDeliveryToAdapters())
                        .setStopDeliveryToPartners(p.isStopDeliveryToPartners())
                        .setRejectIncomingMessages(p.isRejectIncomingMessages())
                        .setRejectOutgoingMessages(p.isRejectOutgoingMessages())).collect(Collectors.toList()));
    }

    @Override
    public XpMaintenanceDto parse(MaintenanceDto d) {
        // The REST list starts as an empty ArrayList, but an explicit null in the JSON would
        // replace it and make stream() throw. This method therefore expects a DTO that has passed
        // @NotNull.
        return new XpMaintenanceDto()
                .setMaintenancePeriodDtos(d.getMaintenancePeriodDtos().stream().map(p -> new XpMaintenancePeriodDto()
                        .setStartDate(p.getStartDate())
                        .setEndDate(p.getEndDate())
                        .setStopDeliveryToAdapters(p.isStopDeliveryToAdapters())
                        .setStopDeliveryToPartners(p.isStopDeliveryToPartners())
                        .setRejectIncomingMessages(p.isRejectIncomingMessages())
                        .setRejectOutgoingMessages(p.isRejectOutgoingMessages())).collect(Collectors.toList()));
    }
}
