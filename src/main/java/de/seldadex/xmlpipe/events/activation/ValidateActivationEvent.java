/*
 * Spring application event carrying one flag, forceActivation, which is false unless set.
 */
package de.seldadex.xmlpipe.events.activation;

import org.springframework.context.ApplicationEvent;

/**
 * Asks for the activation to be validated with the licence server; with {@code forceActivation} a
 * new activation is asked for even if the current one is still valid.
 */
public class ValidateActivationEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private boolean forceActivation;

    public ValidateActivationEvent(Object source) {
        super(source);
    }

    public boolean isForceActivation() {
        return forceActivation;
    }

    /**
     * Returns this so the flag can be set while publishing, e.g. new
     * ValidateActivationEvent(source).setForceActivation(true).
     */
    public ValidateActivationEvent setForceActivation(boolean forceActivation) {
        this.forceActivation = forceActivation;
        return this;
    }
}
