/*
 * Outbound mail server settings nested in EmailDto and copied field by field by
 * MessengerConfigurationEmailFactory.
 */
package de.callalor.xmlpipe.rest.settings.email;

import java.net.URI;

import javax.validation.Valid;
import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the server mail is sent through.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the server mail is sent through.")
public class EmailOutboundDto {

    @NotBlank
    @Email
    @Size(max = 256)
    @TrimmedField
    @Schema(description = "The sender address of the mails.")
    private String from;

    @NotNull
    @Schema(description = "The protocol.")
    private XpEmailOutboundProtocol protocol;

    /**
     * A URI like the inbound host, shown as plain text in the schema through type = "string".
     */
    @NotNull
    @Schema(description = "The SMTP server.", example = "smtp.example.com:465", type = "string")
    private URI host;

    @Valid
    @Schema(description = "The login at the SMTP server, if one is needed.")
    private AuthenticationDto authenticationDto;
}
