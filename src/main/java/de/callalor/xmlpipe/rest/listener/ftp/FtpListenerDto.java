/*
 * Groups the FTP listener settings: a required service connection (IP and port), an on/off flag,
 * and a required data connection with its port range and logins. Validation cascades through
 * @Valid into both nested objects, so one check of this object also checks the addresses, ports,
 * range order and every login. Setters return this for chaining, and equals, hashCode and toString
 * use all three fields.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the FTP listener.")
public class FtpListenerDto {
    @NotNull
    @Valid
    @Schema(description = "The service connection configuration of the FTP listener.")
    private ListenerIpConnectionDto serviceConnection;
    /**
     * This is a primitive boolean, so it cannot be null, and a request that omits it leaves the
     * listener disabled (false).
     */
    @Schema(description = "Set to 'true' to enable the FTP listener, set to 'false' to disable it.")
    private boolean enabled;
    @NotNull
    @Valid
    @Schema(description = "The FTP data connection configuration.")
    private FtpDataConnectionDto dataConnection;

    public ListenerIpConnectionDto getServiceConnection() {
        return serviceConnection;
    }

    public FtpListenerDto setServiceConnection(ListenerIpConnectionDto serviceConnection) {
        this.serviceConnection = serviceConnection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FtpListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FtpDataConnectionDto getDataConnection() {
        return dataConnection;
    }

    public FtpListenerDto setDataConnection(FtpDataConnectionDto dataConnection) {
        this.dataConnection = dataConnection;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FtpListenerDto)) return false;
        FtpListenerDto that = (FtpListenerDto) o;
        return enabled == that.enabled &&
                Objects.equals(serviceConnection, that.serviceConnection) &&
                Objects.equals(dataConnection, that.dataConnection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceConnection, enabled, dataConnection);
    }

    @Override
    public String toString() {
        return "FtpListenerDto{" +
                "serviceConnection=" + serviceConnection +
                ", enabled=" + enabled +
                ", dataConnection=" + dataConnection +
                '}';
    }
}
