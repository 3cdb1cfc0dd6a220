/*
 * Wrapper for the server's connector list.
 */
package de.callalor.xmlpipe.rest.settings.server;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the server connectors of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the server connectors of the messenger.")
public class ServerDto {

    @NotNull
    @Size(max = 20)
    @Schema(description = "The server connectors.")
    private List<@NotNull @Valid ConnectorDto> connectorDtos = new ArrayList<>();
}
