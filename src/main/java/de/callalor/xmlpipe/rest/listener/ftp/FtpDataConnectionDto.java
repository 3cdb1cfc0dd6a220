/*
 * Describes the FTP data connection: an IP address, a port range from fromPort to toPort, and the
 * logins that may use it. Field annotations check each value on its own, and the class-level
 * FtpDataConnectionDtoConstraint adds the cross-field rule handled by
 * FtpDataConnectionDtoValidator. @Valid on the list cascades validation into every FtpLoginDto.
 * Setters return this for chaining; equals and hashCode cover all four fields, and the list is
 * compared element by element in order.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.IpAddressOrAsteriskConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
@FtpDataConnectionDtoConstraint
@Schema(description =
        "The data connection IP address and the port number is used to receive messages from communication partners." +
                "<br> " +
                "NOTE: When the FTP Listener has used up all data ports (one per partner doing data transfer), the next partner will have to wait for an available port."
)
public class FtpDataConnectionDto {
    @NotBlank
    @Size(max = 1024)
    @IpAddressOrAsteriskConstraint
    @Schema(description = "The IP address of the data connection to the FTP server.")
    @TrimmedField
    private String ip;
    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The lower limit of the port range for the data connections.")
    private Integer fromPort;
    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(
            description = "The upper limit of the port range for the data connections. " +
                    "Omit value (but don't set to null) for no upper port limit."
    )
    private Integer toPort = 65535;
    @NotNull
    @Valid
    @Size(max = 1000)
    @Schema(description = "A list of logins for the FTP server.")
    private List<@NotNull FtpLoginDto> logins;

    public String getIp() {
        return ip;
    }

    public FtpDataConnectionDto setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public Integer getFromPort() {
        return fromPort;
    }

    public FtpDataConnectionDto setFromPort(Integer fromPort) {
        this.fromPort = fromPort;
        return this;
    }

    public Integer getToPort() {
        return toPort;
    }

    public FtpDataConnectionDto setToPort(Integer toPort) {
        this.toPort = toPort;
        return this;
    }

    public List<FtpLoginDto> getLogins() {
        return logins;
    }

    public FtpDataConnectionDto setLogins(List<FtpLoginDto> logins) {
        this.logins = logins;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FtpDataConnectionDto)) return false;
        FtpDataConnectionDto that = (FtpDataConnectionDto) o;
        return Objects.equals(ip, that.ip) &&
                Objects.equals(fromPort, that.fromPort) &&
                Objects.equals(toPort, that.toPort) &&
                Objects.equals(logins, that.logins);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, fromPort, toPort, logins);
    }

    @Override
    public String toString() {
        return "FtpDataConnectionDto{" +
                "ip='" + ip + '\'' +
                ", fromPort=" + fromPort +
                ", toPort=" + toPort +
                ", logins=" + logins +
                '}';
    }
}
