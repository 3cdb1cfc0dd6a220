/*
 * Configures the plain HTTP listener as one required IP-and-port connection plus an enabled flag.
 * @Valid cascades into ListenerIpConnectionDto, so validating this object also checks the address
 * and the 1 to 65535 port range. Setters return this for chaining; equals and hashCode use both
 * fields.
 */
package de.callalor.xmlpipe.rest.listener.http;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the HTTP listener.")
public class HttpListenerDto {
    @NotNull
    @Valid
    @Schema(description = "The listener IP address and the port number is used to receive messages from communication partners.")
    private ListenerIpConnectionDto connection;
    /**
     * This is a primitive boolean, so an omitted value deserializes as false and the listener
     * stays disabled.
     */
    @Schema(description = "Set to 'true' to enable the HTTP listener, set to 'false' to disable it.")
    private boolean enabled;

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    public HttpListenerDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HttpListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * The primitive flag is compared with == before the null-safe comparison of the connection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpListenerDto)) return false;
        HttpListenerDto that = (HttpListenerDto) o;
        return enabled == that.enabled &&
                Objects.equals(connection, that.connection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, enabled);
    }

    @Override
    public String toString() {
        return "HttpListenerDto{" +
                "connection=" + connection +
                ", enabled=" + enabled +
                '}';
    }
}
