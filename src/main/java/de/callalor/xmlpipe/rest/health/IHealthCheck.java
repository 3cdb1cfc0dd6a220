/*
 * Health check for one component, returning its ComponentStatus.
 */
package de.callalor.xmlpipe.rest.health;

/**
 * A health check of one messenger component; every bean of this type is asked by
 * {@link HealthController}.
 */
public interface IHealthCheck {

    ComponentStatus healthCheck();
}
