/*
 * Immutable result of one component's health check: the component name, whether it is OK, and a
 * message.
 */
package de.callalor.xmlpipe.rest.health;

/**
 * The health of one messenger component.
 */
public class ComponentStatus {

    private final String component;
    /**
     * MessengerStatus reports OK only when this is true for every component.
     */
    private final boolean ok;
    private final String message;

    public ComponentStatus(String component, boolean ok, String message) {
        this.component = component;
        this.ok = ok;
        this.message = message;
    }

    public String getComponent() {
        return component;
    }

    public boolean isOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
