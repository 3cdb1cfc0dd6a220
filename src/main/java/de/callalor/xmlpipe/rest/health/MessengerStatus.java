/*
 * Gathers the component results of all health checks.
 */
package de.callalor.xmlpipe.rest.health;

import java.util.ArrayList;
import java.util.List;

/**
 * The health of the messenger: the status of each checked component. It is OK when every
 * component is OK.
 */
public class MessengerStatus {

    /**
     * getComponents returns this list itself, so callers see later additions.
     */
    private final List<ComponentStatus> components = new ArrayList<>();

    public void addComponentStatus(ComponentStatus status) {
        components.add(status);
    }

    public List<ComponentStatus> getComponents() {
        return components;
    }

    /**
     * allMatch is true on an empty stream, so a status with no components counts as OK.
     */
    public boolean isOk() {
        return components.stream().allMatch(ComponentStatus::isOk);
    }
}
