/*
 * Inbound mail server settings nested in EmailDto and copied field by field by
 * MessengerConfigurationEmailFactory.
 */
package de.callalor.xmlpipe.rest.settings.email;

import java.net.URI;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the server inbound mail is read from.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the server inbound mail is read from.")
public class EmailInboundDto {

    @NotNull
    @Schema(description = "The protocol.")
    private XpEmailInboundProtocol protocol;

    /**
     * Held as a URI, so the text must parse as one. type = "string" shows it as plain text in the
     * schema, as in the host:port example.
     */
    @NotNull
    @Schema(description = "The mail server.", example = "mail.example.com:993", type = "string")
    private URI host;

    @NotNull
    @Min(0)
    @Schema(description = "Minutes between two polls.")
    private Integer interval;

    /**
     * Optional, unlike protocol and host. AuthenticationDtoFactory keeps a null login null in both
     * directions.
     */
    @Valid
    @Schema(description = "The login at the mail server.")
    private AuthenticationDto authenticationDto;

    @NotBlank
    @Size(max = 256)
    @Schema(description = "The folder mail is read from.", example = "INBOX")
    private String inboxFolderName;
}
