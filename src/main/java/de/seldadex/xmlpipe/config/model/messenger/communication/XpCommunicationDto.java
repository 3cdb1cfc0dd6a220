/*
 * A chainable bean grouping how the messenger talks to partners. Proxies, retransmission and
 * ping-all are nested DTOs that stay null until set, beside plain flags.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Proxies, retransmission, loopback and ping-all settings of the communication with partners.
 */
@Data
@Accessors(chain = true)
public class XpCommunicationDto {

    private XpFtpProxyConfigDto ftpProxyConfigDto;
    private XpHttpProxyConfigDto httpProxyConfigDto;
    private String messageIdDomain;
    private XpRetransmissionDto retransmissionDto;
    private boolean checkSslServerCert;
    private boolean requeueFailedMessages;
    private boolean allowLoopback;
    private XpPingAllDto pingAllDto;
}
