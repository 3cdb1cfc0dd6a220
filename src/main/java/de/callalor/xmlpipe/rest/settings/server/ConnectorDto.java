/*
 * One server connector. Protocol and services use the XpServerProtocol and XpService types
 * directly, so the factory copies them without conversion.
 */
package de.callalor.xmlpipe.rest.settings.server;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import de.seldadex.xmlpipe.config.model.messenger.server.XpServerProtocol;
import de.seldadex.xmlpipe.config.model.messenger.server.XpService;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds a server connector: port, protocol and the services it offers.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds a server connector: port, protocol and the services it offers.")
public class ConnectorDto {

    /**
     * Required, from 1 to 65535. Unlike the listener port, 0 is rejected here.
     */
    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The port.")
    private Integer port;

    @NotNull
    @Schema(description = "The protocol.")
    private XpServerProtocol protocol;

    /**
     * Starts as an empty list, not null. Entries must be non-null, but the list may be empty and
     * may repeat a service.
     */
    @NotNull
    @Schema(description = "The services offered.")
    private List<@NotNull XpService> services = new ArrayList<>();
}
