/*
 * Describes how mail is fetched: protocol, server as a URI, polling interval, credentials and the
 * folder to read. Setters store the given value unchanged and return this for chaining; nothing is
 * validated, so any field may be null. equals and hashCode use all five fields, and toString
 * prints them in the same order.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.net.URI;
import java.util.Objects;

public class XpEmailInboundDto {

    private XpEmailInboundProtocol protocol;
    private URI host;
    /**
     * Boxed, so an unset interval is null; this class fixes no unit and no lower bound.
     */
    private Integer interval;
    private XpAuthenticationDto authenticationDto;
    /**
     * Name of the mailbox folder to read, kept as given; no default is applied here when it is
     * null.
     */
    private String inboxFolderName;

    public XpEmailInboundProtocol getProtocol() {
        return protocol;
    }

    public XpEmailInboundDto setProtocol(XpEmailInboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public XpEmailInboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    public Integer getInterval() {
        return interval;
    }

    public XpEmailInboundDto setInterval(Integer interval) {
        this.interval = interval;
        return this;
    }

    public XpAuthenticationDto getAuthenticationDto() {
        return authenticationDto;
    }

    public XpEmailInboundDto setAuthenticationDto(XpAuthenticationDto authenticationDto) {
        this.authenticationDto = authenticationDto;
        return this;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public XpEmailInboundDto setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof XpEmailInboundDto))
            return false;
        XpEmailInboundDto that = (XpEmailInboundDto) o;
        // protocol is compared with ==, so it matches only when both sides hold the same instance
        // or both are null; host uses URI.equals, which compares parsed URI components rather than
        // the raw text.
        return protocol == that.protocol &&
            Objects.equals(host, that.host) &&
            Objects.equals(interval, that.interval) &&
            Objects.equals(authenticationDto, that.authenticationDto) &&
            Objects.equals(inboxFolderName, that.inboxFolderName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, interval, authenticationDto, inboxFolderName);
    }

    @Override
    public String toString() {
        // Quotes inboxFolderName so an empty or space-padded name stays visible in the output.
        return "XpEmailInboundDto{" +
            "protocol=" + protocol +
            ", host=" + host +
            ", interval=" + interval +
            ", authenticationDto=" + authenticationDto +
            ", inboxFolderName='" + inboxFolderName + '\'' +
            '}';
    }
}
