/*
 * Maps the communication section both ways between CommunicationDto and XpCommunicationDto,
 * building every nested object fresh instead of passing it through. Both proxies are optional: a
 * null proxy maps to null, and a present one has its login converted by the injected
 * AuthenticationDtoFactory, which also keeps a missing login null. Retransmission and ping
 * settings are read without null checks, so both create and parse need them present. The two
 * methods mirror each other field for field, so a field added to one must be added to the other.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import java.util.ArrayList;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpPingAllDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpRetransmissionDto;

/**
 * Converts the communication section; a missing proxy stays null.
 */
@Component
public class CommunicationSettingsDtoFactory implements IDtoFactory<CommunicationDto, XpCommunicationDto> {

    private final AuthenticationDtoFactory authenticationFactory;

    public CommunicationSettingsDtoFactory(AuthenticationDtoFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    @Override
    public CommunicationDto create(XpCommunicationDto v) {
        // Each proxy is read once into a local, so its null check and the copy that follows use
        // the same object.
        XpFtpProxyConfigDto ftp = v.getFtpProxyConfigDto();
        XpHttpProxyConfigDto http = v.getHttpProxyConfigDto();
        // Builds a proxy only when one is present, so a null FTP or HTTP proxy stays null instead
        // of becoming an empty object. bypassProxyFor is copied into a new ArrayList, so later
        // changes to one side's list do not show on the other. A null list there would throw a
        // NullPointerException from the ArrayList constructor.
        return new CommunicationDto()
                .setFtpProxyConfigDto(ftp == null ? null : new FtpProxyConfigDto()
                        .setHost(ftp.getHost())
                        .setPort(ftp.getPort())
                        .setAuthenticationDto(authenticationFactory.create(ftp.getAuthenticationDto())))
                .setHttpProxyConfigDto(http == null ? null : new HttpProxyConfigDto()
                        .setHost(http.getHost())
                        .setNtDomain(http.getNtDomain())
                        .setPort(http.getPort())
                        .setAuthenticationDto(authenticationFactory.create(http.getAuthenticationDto()))
                        .setBypassProxyFor(new ArrayList<>(http.getBypassProxyFor())))
                .setMessageIdDomain(v.getMessageIdDomain())
                .setRetransmissionDto(new RetransmissionDto()
                        .setRetryInterval(v.getRetransmissionDto().getRetryInterval())
                        .setNumberOfRetries(v.getRetransmissionDto().getNumberOfRetries()))
                .setCheckSslServerCert(v.isCheckSslServerCert())
                .setRequeueFailedMessages(v.isRequeueFailedMessages())
                .setAllowLoopback(v.isAllowLoopback())
                .setPingAllDto(new PingAllDto()
                        .setPingAll(v.getPingAllDto().isPingAll())
                        .setPingAllInterval(v.getPingAllDto().getPingAllInterval()));
    }

    @Override
    public XpCommunicationDto parse(CommunicationDto d) {
        // Mirrors create. A CommunicationDto that skipped validation and has a null retransmission
        // or ping object fails here with a NullPointerException.
        FtpProxyConfigDto ftp = d.getFtpProxyConfigDto();
        HttpProxyConfigDto http = d.getHttpProxyConfigDto();
        // The model gets its own copy of bypassProxyFor instead of the request DTO's list object.
        // On the REST side that list defaults to an empty ArrayList, so the copy normally has a
        // non-null source.
        return new XpCommunicationDto()
                .setFtpProxyConfigDto(ftp == null ? null : new XpFtpProxyConfigDto()
                        .setHost(ftp.getHost())
                        .setPort(ftp.getPort())
                        .setAuthenticationDto(authenticationFactory.parse(ftp.getAuthenticationDto())))
                .setHttpProxyConfigDto(http == null ? null : new XpHttpProxyConfigDto()
                        .setHost(http.getHost())
                        .setNtDomain(http.getNtDomain())
                        .setPort(http.getPort())
                        .setAuthenticationDto(authenticationFactory.parse(http.getAuthenticationDto()))
                        .setBypassProxyFor(new ArrayList<>(http.getBypassProxyFor())))
                .setMessageIdDomain(d.getMessageIdDomain())
                .setRetransmissionDto(new XpRetransmissionDto()
                        .setRetryInterval(d.getRetransmissionDto().getRetryInterval())
                        .setNumberOfRetries(d.getRetransmissionDto().getNumberOfRetries()))
                .setCheckSslServerCert(d.isCheckSslServerCert())
                .setRequeueFailedMessages(d.isRequeueFailedMessages())
                .setAllowLoopback(d.isAllowLoopback())
                .setPingAllDto(new XpPingAllDto()
                        .setPingAll(d.getPingAllDto().isPingAll())
                        .setPingAllInterval(d.getPingAllDto().getPingAllInterval()));
    }
}
