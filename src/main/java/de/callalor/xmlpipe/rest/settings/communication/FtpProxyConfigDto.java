/*
 * Host, port and optional login of an FTP proxy, nested in CommunicationDto and copied field by
 * field by CommunicationSettingsDtoFactory.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds an FTP proxy.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds an FTP proxy.")
public class FtpProxyConfigDto {

    @NotBlank
    @Size(max = 256)
    @TrimmedField
    @Schema(description = "The proxy host.")
    private String host;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The proxy port.")
    private Integer port;

    @Valid
    @Schema(description = "The proxy login, if one is needed.")
    private AuthenticationDto authenticationDto;
}
