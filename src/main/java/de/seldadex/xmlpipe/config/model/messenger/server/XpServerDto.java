/*
 * A chainable bean wrapping the list of connectors, which starts empty rather than null.
 */
package de.seldadex.xmlpipe.config.model.messenger.server;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The messenger's own server connectors.
 */
@Data
@Accessors(chain = true)
public class XpServerDto {

    private List<XpConnectorDto> connectorDtos = new ArrayList<>();
}
