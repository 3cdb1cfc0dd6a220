/*
 * Maps the database section both ways between DatabaseDto and XpDatabaseDto, copying each field
 * one to one. Only the login goes through the injected AuthenticationDtoFactory, so a missing
 * login stays null on both sides. Nothing here checks or defaults values; the dialect and
 * connection limits have their constraints on DatabaseDto.
 */
package de.callalor.xmlpipe.rest.settings.database;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;

/**
 * Converts the database section.
 */
@Component
public class MessengerConfigurationDatabaseFactory implements IDtoFactory<DatabaseDto, XpDatabaseDto> {

    /**
     * Spring injects it through the only constructor, and create and parse both use it.
     */
    private final AuthenticationDtoFactory authenticationFactory;

    public MessengerConfigurationDatabaseFactory(AuthenticationDtoFactory authenticationFactory) {
        this.authenticationFactory = authenticationFactory;
    }

    @Override
    public DatabaseDto create(XpDatabaseDto valueObject) {
        // Connection counts, timeout and helper-thread count are passed through unchanged, with no
        // range or order check. minConnections above maxConnections would be carried over as is.
        return new DatabaseDto()
                .setDialect(valueObject.getDialect())
                .setDriverClassname(valueObject.getDriverClassname())
                .setUrl(valueObject.getUrl())
                .setAuthenticationDto(authenticationFactory.create(valueObject.getAuthenticationDto()))
                .setMinConnections(valueObject.getMinConnections())
                .setMaxConnections(valueObject.getMaxConnections())
                .setConnectionTimeout(valueObject.getConnectionTimeout())
                .setNumberOfHelperThreads(valueObject.getNumberOfHelperThreads());
    }

    @Override
    public XpDatabaseDto parse(DatabaseDto dto) {
        // Mirror of create, so a new field must be added to both methods.
        return new XpDatabaseDto()
                .setDialect(dto.getDialect())
                .setDriverClassname(dto.getDriverClassname())
                .setUrl(dto.getUrl())
                .setAuthenticationDto(authenticationFactory.parse(dto.getAuthenticationDto()))
                .setMinConnections(dto.getMinConnections())
                .setMaxConnections(dto.getMaxConnections())
                .setConnectionTimeout(dto.getConnectionTimeout())
                .setNumberOfHelperThreads(dto.getNumberOfHelperThreads());
    }
}
