/*
 * Describes how mail is sent: sender address, protocol, server URI and optional credentials.
 * Setters return this so an instance can be built in one chain, and values are stored as given
 * without checks. equals, hashCode and toString all cover the same four fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.net.URI;
import java.util.Objects;

import javax.annotation.Nullable;

public class XpEmailOutboundDto {


    /**
     * Sender address as plain text; its format is not checked here.
     */
    private String from;
    private XpEmailOutboundProtocol protocol;
    private URI host;
    /**
     * Nullable for servers reached without login; the getter carries the same annotation so
     * callers are told to check for null.
     */
    @Nullable
    private XpAuthenticationDto authenticationDto;


    public String getFrom() {
        return from;
    }

    public XpEmailOutboundDto setFrom(String from) {
        this.from = from;
        return this;
    }

    public XpEmailOutboundProtocol getProtocol() {
        return protocol;
    }

    public XpEmailOutboundDto setProtocol(XpEmailOutboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public XpEmailOutboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    @Nullable
    public XpAuthenticationDto getAuthenticationDto() {
        return authenticationDto;
    }

    public XpEmailOutboundDto setAuthenticationDto(XpAuthenticationDto authenticationDto) {
        this.authenticationDto = authenticationDto;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof XpEmailOutboundDto))
            return false;
        XpEmailOutboundDto that = (XpEmailOutboundDto) o;
        // protocol is matched by identity with ==, the other fields through Objects.equals, so
        // null on both sides counts as equal.
        return Objects.equals(from, that.from) &&
            protocol == that.protocol &&
            Objects.equals(host, that.host) &&
            Objects.equals(authenticationDto, that.authenticationDto);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, protocol, host, authenticationDto);
    }

    @Override
    public String toString() {
        return "XpEmailOutboundDto{" +
            "from='" + from + '\'' +
            ", protocol=" + protocol +
            ", host=" + host +
            ", authenticationDto=" + authenticationDto +
            '}';
    }
}
