/*
 * Supplies the proxy choice for outgoing connections by reading proxy host, port and bypass list
 * from the messenger settings on every select call, so changes apply without a restart. Read
 * errors never fail a request: they fall back to a direct connection or to ignoring the bypass
 * list.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * Chooses the HTTP proxy of the messenger settings for every outgoing request, read at each
 * request: no proxy when no proxy host is set or when the request's host is in the bypass list
 * (exact host name, case ignored).
 */
@Component
public class HttpProxySelector extends ProxySelector {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.HttpProxySelector");

    private final IMessengerConfig messengerConfig;

    public HttpProxySelector(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    @Override
    public List<Proxy> select(URI uri) {
        try {
            final String proxyHost = messengerConfig.getProxyHost();
            // Example: proxy host "proxy.local" with bypass entry "Partner.example" connects to
            // host partner.example directly and to every other host through the proxy.
            if (StringUtils.isBlank(proxyHost) || isInBypassList(uri)) {
                return List.of(Proxy.NO_PROXY);
            }
            // The address is left unresolved, so no DNS lookup of the proxy host happens here.
            return List.of(new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(proxyHost, messengerConfig.getProxyPort())));
        } catch (JAXBException e) {
            LOG.error("Could not read the proxy settings, so no proxy is used.", e);
            return List.of(Proxy.NO_PROXY);
        }
    }

    private boolean isInBypassList(URI uri) {
        try {
            final List<String> bypassList = messengerConfig.getProxyBypassList();
            // A URI without a host never matches, since equalsIgnoreCase with null is false.
            if (bypassList != null && bypassList.stream().anyMatch(host -> host.equalsIgnoreCase(uri.getHost()))) {
                LOG.info("Skipping proxy configuration for '{}'", uri);
                return true;
            }
        } catch (JAXBException e) {
            // an unreadable list bypasses nothing, so a configured proxy is still used
            LOG.error("Could not get proxy bypass information from configuration. Ignoring it.", e);
        }
        return false;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
        // Only logs; it does not change what the next select call returns.
        LOG.warn("Could not connect to the proxy {} for {}: {}", address, uri, e.toString());
    }
}
