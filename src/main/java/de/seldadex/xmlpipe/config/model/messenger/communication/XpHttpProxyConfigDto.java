/*
 * A chainable bean for an HTTP proxy, with an optional NT domain and nested credentials.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import java.util.ArrayList;
import java.util.List;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * An HTTP proxy.
 */
@Data
@Accessors(chain = true)
public class XpHttpProxyConfigDto {

    private String host;
    private String ntDomain;
    private Integer port;
    private XpAuthenticationDto authenticationDto;
    /**
     * Hosts that bypass the proxy. Starts empty, not null.
     */
    private List<String> bypassProxyFor = new ArrayList<>();
}
