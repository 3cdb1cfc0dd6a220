/*
 * E-mail settings with optional inbound and outbound servers, converted by
 * MessengerConfigurationEmailFactory.
 */
package de.callalor.xmlpipe.rest.settings.email;

import javax.validation.Valid;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the e-mail configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the e-mail configuration of the messenger.")
public class EmailDto {

    @Valid
    @Schema(description = "The server inbound mail is read from, if any.")
    private EmailInboundDto inboundDto;

    @Valid
    @Schema(description = "The server mail is sent through, if any.")
    private EmailOutboundDto outboundDto;
}
