/*
 * Configures the HTTPS listener: a required IP-and-port connection, an enabled flag, and two flags
 * for SSL client authentication. The connection is validated by cascading into
 * ListenerIpConnectionDto, while the three booleans carry no constraints and no rule here ties
 * usePartnerCertificate to doClientCertificateCheck. Setters return this for chaining, and equals,
 * hashCode and toString use all four fields.
 */
package de.callalor.xmlpipe.rest.listener.http;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the HTTPS listener.")
public class HttpsListenerDto {

    @NotNull
    @Valid
    @Schema(description = "The listener IP address and the port number is used to receive messages from communication partners.")
    private ListenerIpConnectionDto connection;
    /**
     * This is primitive, so a request that omits it yields false and leaves the HTTPS listener
     * disabled.
     */
    @Schema(description = "Set to 'true' to enable the HTTPS listener, set to 'false' to disable it.")
    private boolean enabled;
    /**
     * Defaults to false when omitted; per the schema text, turning it on means each sending
     * partner needs an installed certificate.
     */
    @Schema(description =
            "Set to 'true' to enable SSL client authentication for HTTPS requests, set to 'false' otherwise. " +
                    "If this option is enabled you need to install a certificate for each communication partner which " +
                    "sends messages via HTTPS to your system."
    )
    private boolean doClientCertificateCheck;
    /**
     * Also false by default; per the schema text it chooses between the configured partners'
     * certificates and separate ones for client authorization.
     */
    @Schema(description =
            "Set to 'true' to automatically use the certificates from the configured partners for SSL client " +
                    "authorization, set to false to use different certificates."
    )
    private boolean usePartnerCertificate;

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    public HttpsListenerDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HttpsListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isDoClientCertificateCheck() {
        return doClientCertificateCheck;
    }

    public HttpsListenerDto setDoClientCertificateCheck(boolean doClientCertificateCheck) {
        this.doClientCertificateCheck = doClientCertificateCheck;
        return this;
    }

    public boolean isUsePartnerCertificate() {
        return usePartnerCertificate;
    }

    public HttpsListenerDto setUsePartnerCertificate(boolean usePartnerCertificate) {
        this.usePartnerCertificate = usePartnerCertificate;
        return this;
    }

    /**
     * All three flags are compared with == first, so a mismatch there skips the connection
     * comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HttpsListenerDto)) return false;
        HttpsListenerDto that = (HttpsListenerDto) o;
        return enabled == that.enabled &&
                doClientCertificateCheck == that.doClientCertificateCheck &&
                usePartnerCertificate == that.usePartnerCertificate &&
                Objects.equals(connection, that.connection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, enabled, doClientCertificateCheck, usePartnerCertificate);
    }

    @Override
    public String toString() {
        return "HttpsListenerDto{" +
                "connection=" + connection +
                ", enabled=" + enabled +
                ", doClientCertificateCheck=" + doClientCertificateCheck +
                ", usePartnerCertificate=" + usePartnerCertificate +
                '}';
    }
}
