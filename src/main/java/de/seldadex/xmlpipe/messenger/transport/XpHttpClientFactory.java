/*
 * Creates XpHttpClient instances that all share one config, keystore, proxy selector and executor,
 * varying only by the client key and certificate chain given per call.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

public class XpHttpClientFactory {

    private final IMessengerConfig messengerConfig;
    private final IKeystoreBean keystoreBean;
    private final HttpProxySelector httpProxySelector;
    private final Executor executor;

    public XpHttpClientFactory(final IMessengerConfig messengerConfig,
                               final IKeystoreBean keystoreBean,
                               final HttpProxySelector httpProxySelector,
                               final Executor executor) {
        this.messengerConfig = messengerConfig;
        this.keystoreBean = keystoreBean;
        this.httpProxySelector = httpProxySelector;
        this.executor = executor;
    }

    /**
     * Every call builds a new client with its own SSLContext; reuse of clients is left to the
     * caller.
     */
    public XpHttpClient createXpHttpClient(final PrivateKey key, final X509Certificate[] certificateChain) {
        return new XpHttpClient(
                this.messengerConfig,
                this.keystoreBean,
                this.httpProxySelector,
                key,
                certificateChain,
                this.executor);
    }
}
