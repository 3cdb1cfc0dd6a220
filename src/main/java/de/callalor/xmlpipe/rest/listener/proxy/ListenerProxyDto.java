/*
 * Data object for the listener proxy settings, pairing a connection that is required and validated
 * in depth with a flag that switches the proxy on or off. Its setters return the same instance so
 * calls can be chained, and equality and hashing both use the two fields.
 */
package de.callalor.xmlpipe.rest.listener.proxy;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of the listener proxy.
 *
 */
@Validated
@Schema(description = "Holds the configuration of the listener proxy.")
public class ListenerProxyDto {

    /**
     * The connection configuration of the listener proxy.
     */
    @NotNull
    @Valid
    @Schema(description = "The connection configuration of the listener proxy.")
    private ListenerIpConnectionDto connection;

    /**
     * Set to 'true' to enable the proxy, set to 'false' to disable it.
     */
    @Schema(description = "Set to 'true' to enable the proxy, set to 'false' to disable it.")
    private boolean enabled;

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    /**
     * Returns this instance so a caller can chain the enabled flag in the same expression; null is
     * accepted here and is only rejected when bean validation runs.
     */
    public ListenerProxyDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ListenerProxyDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Two proxies are equal when the flags match and the connections are equal by their own
     * equals, or both connections are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListenerProxyDto)) return false;
        ListenerProxyDto that = (ListenerProxyDto) o;
        return enabled == that.enabled && Objects.equals(connection, that.connection);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal objects hash alike.
        return Objects.hash(connection, enabled);
    }

    @Override
    public String toString() {
        return "ListenerProxyDto{" +
               "connection=" + connection +
               ", enabled=" + enabled +
               '}';
    }
}
