/*
 * A chainable bean for an FTP proxy. The port is boxed so it can be left unset, and the
 * credentials sit in a nested authentication DTO.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An FTP proxy.
 */
@Data
@Accessors(chain = true)
public class XpFtpProxyConfigDto {

    private String host;
    private Integer port;
    private XpAuthenticationDto authenticationDto;
}
