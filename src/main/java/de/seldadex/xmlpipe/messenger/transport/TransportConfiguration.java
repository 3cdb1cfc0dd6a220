/*
 * Wires the outgoing HTTP transport: one executor bean, chosen by name, is handed to both the
 * client factory and the client manager, and the factory also gets the settings, keystore and
 * proxy selector it needs.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;

/**
 * The outgoing HTTP transport: the executor of the HTTP clients, the factory of the clients and
 * the manager that caches one client per client certificate (its idle clients are purged every
 * five minutes).
 */
@Configuration
public class TransportConfiguration {

    /**
     * Used both as the bean name and in the qualifiers, so the two beans below receive this exact
     * executor.
     */
    public static final String TRANSPORT_EXECUTOR = "transportExecutor";

    /** Runs the HTTP clients' work; shut down with the application. */
    @Bean(name = TRANSPORT_EXECUTOR, destroyMethod = "shutdown")
    public ExecutorService transportExecutor() {
        // The cached pool creates threads as needed and reuses idle ones, with names starting
        // "transport-".
        return Executors.newCachedThreadPool(new CustomizableThreadFactory("transport-"));
    }

    @Bean
    public XpHttpClientFactory xpHttpClientFactory(IMessengerConfig messengerConfig, IKeystoreBean keystoreBean,
            HttpProxySelector httpProxySelector, @Qualifier(TRANSPORT_EXECUTOR) ExecutorService executor) {
        return new XpHttpClientFactory(messengerConfig, keystoreBean, httpProxySelector, executor);
    }

    @Bean
    public XpHttpClientManager xpHttpClientManager(XpHttpClientFactory xpHttpClientFactory,
            @Qualifier(TRANSPORT_EXECUTOR) ExecutorService executor) {
        return new XpHttpClientManager(xpHttpClientFactory, executor);
    }
}
