/*
 * Ties one set of FTP credentials to one partner id so that partner can log in to the FTP
 * listener; instances live in FtpDataConnectionDto's login list. Validation cascades into the
 * authentication object, and the partner id carries the partner-existence constraint as well as
 * the blank check. Setters return this for chaining, and equals and hashCode compare both fields.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "FTP logins allows your partners to connect to your FTP Listener. Every login is linked to one partner profile.")
public class FtpLoginDto {

    @NotNull
    @Valid
    @Schema(description = "The authentication information for the access to the FTP listener.)")
    private AuthenticationDto authentication;
    @NotBlank
    @PartnerExistenceConstraint
    @Schema(description = "The id of the partner linked to this FTP login.")
    @TrimmedField
    private String partnerId;

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    public FtpLoginDto setAuthentication(AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public FtpLoginDto setPartnerId(String partnerId) {
        this.partnerId = partnerId;
        return this;
    }

    /**
     * Equality needs both the authentication objects and the partner ids to match, so two logins
     * that differ only in credentials are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FtpLoginDto)) return false;
        FtpLoginDto that = (FtpLoginDto) o;
        return Objects.equals(authentication, that.authentication) &&
                Objects.equals(partnerId, that.partnerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authentication, partnerId);
    }

    @Override
    public String toString() {
        return "FtpLoginDto{" +
                "authentication=" + authentication +
                ", partnerId='" + partnerId + '\'' +
                '}';
    }
}
