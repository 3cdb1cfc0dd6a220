/*
 * Keeps an immutable snapshot of the maintenance periods from the settings, replaced on each
 * restart, and answers which one covers the current moment.
 */
package de.seldadex.xmlpipe.messenger;

import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * Holds the maintenance periods of the settings, loaded at the start and on {@link #restart()}.
 */
@Component
public class MaintenanceManager implements IMaintenanceManager {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + MaintenanceManager.class.getName());

    private final IMessengerConfig messengerConfig;
    /**
     * The field is volatile and swapped whole, so readers see either the old or the new list,
     * never a partial one. It is empty until the first load.
     */
    private volatile List<MaintenanceService> periods = List.of();

    public MaintenanceManager(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    @PostConstruct
    @Override
    public void restart() {
        try {
            periods = List.copyOf(messengerConfig.getMaintenanceServices());
            LOG.info("{} maintenance period(s) loaded", periods.size());
        } catch (JAXBException e) {
            // A failed load keeps the periods loaded before.
            LOG.warn("Could not load the maintenance periods: {}", e.toString());
        }
    }

    @Override
    public Optional<MaintenanceService> getActiveMaintenance() {
        long now = System.currentTimeMillis();
        // The start is inclusive and the end exclusive, measured on the system clock. With
        // overlapping periods, the first in settings order wins.
        return periods.stream().filter(p -> p.getStart() <= now && now < p.getEnd()).findFirst();
    }
}
