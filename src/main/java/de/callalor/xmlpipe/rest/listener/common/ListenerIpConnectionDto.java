/*
 * Carries an IP-and-port pair for a listener through the REST layer, with Bean Validation
 * annotations that bound each field and Swagger annotations that document it. It is mutable and
 * built by chaining setters, each of which returns the same instance; equals, hashCode and
 * toString all use both fields.
 */
package de.callalor.xmlpipe.rest.listener.common;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.IpAddressOrAsteriskConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of a connection to a listener.")
public class ListenerIpConnectionDto {
    @NotBlank
    @Size(max = 1024)
    @IpAddressOrAsteriskConstraint
    @Schema(
            description = "The IP address of the listener to connect. " +
                    "The asterisk (*) as value for the ip accepts incoming connections on all available IP addresses on the specified port number."
    )
    @TrimmedField
    private String ip;
    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The port of the listener to connect.")
    private Integer port;

    public String getIp() {
        return ip;
    }

    public ListenerIpConnectionDto setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public ListenerIpConnectionDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ListenerIpConnectionDto)) return false;
        ListenerIpConnectionDto that = (ListenerIpConnectionDto) o;
        return Objects.equals(ip, that.ip) &&
                Objects.equals(port, that.port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }

    @Override
    public String toString() {
        return "ListenerIpConnectionDto{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
