/*
 * Registers the settings beans by loading each from its XML file under the messenger home bean; a
 * JAXBException from a load fails the creation of that bean and with it the context start.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Makes the settings beans that are read from their XML files in the messenger home.
 */
@Configuration
public class ConfigurationStores {

    @Bean
    public MessengerConfig messengerConfig(File messengerHome) throws JAXBException {
        return MessengerConfig.load(messengerHome);
    }

    @Bean
    public ServerConfigBean serverConfigBean(File messengerHome) throws JAXBException {
        return ServerConfigBean.load(messengerHome);
    }
}
