package de.seldadex.xmlpipe.messenger;

import java.util.Optional;

/**
 * Knows the maintenance periods and which one is in force.
 */
public interface IMaintenanceManager {

    /** Reloads the maintenance periods from the settings. */
    void restart();

    /** The maintenance period in force now, if any. */
    Optional<MaintenanceService> getActiveMaintenance();
}
