/*
 * Creates the registry beans in dependency order. The registry HTTP client is built from the
 * messenger settings and the shared HTTP client manager, and the partner registry client then uses
 * that HTTP client together with the settings.
 */
package de.seldadex.xmlpipe.registry.client;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;

/**
 * The client of the partner registry (a WebDAV server named in the messenger settings).
 */
@Configuration
public class RegistryConfiguration {

    @Bean
    public RegistryHttpClient registryHttpClient(IMessengerConfig messengerConfig,
            XpHttpClientManager xpHttpClientManager) {
        return new RegistryHttpClient(messengerConfig, xpHttpClientManager);
    }

    @Bean
    public PartnerRegistryClient partnerRegistryClient(RegistryHttpClient registryHttpClient,
            IMessengerConfig messengerConfig) {
        return new PartnerRegistryClient(registryHttpClient, messengerConfig);
    }
}
