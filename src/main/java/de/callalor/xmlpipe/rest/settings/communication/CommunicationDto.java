/*
 * Carries the communication settings; CommunicationSettingsDtoFactory builds it from
 * XpCommunicationDto and turns it back. Both proxies are optional. The retransmission and ping
 * settings must be present, because the factory reads them without null checks.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the communication configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the communication configuration of the messenger.")
public class CommunicationDto {

    @Valid
    @Schema(description = "The FTP proxy, if one is used.")
    private FtpProxyConfigDto ftpProxyConfigDto;

    @Valid
    @Schema(description = "The HTTP proxy, if one is used.")
    private HttpProxyConfigDto httpProxyConfigDto;

    @Size(max = 256)
    @TrimmedField
    @Schema(description = "The domain part of generated message ids.")
    private String messageIdDomain;

    @NotNull
    @Valid
    @Schema(description = "The default retransmission of unanswered messages.")
    private RetransmissionDto retransmissionDto;

    @Schema(description = "Whether the certificates of partners' SSL servers are checked.")
    private boolean checkSslServerCert;

    @Schema(description = "Whether failed messages are queued again.")
    private boolean requeueFailedMessages;

    @Schema(description = "Whether messages to the messenger itself (loopback) are allowed.")
    private boolean allowLoopback;

    @NotNull
    @Valid
    @Schema(description = "Pinging all partners.")
    private PingAllDto pingAllDto;
}
