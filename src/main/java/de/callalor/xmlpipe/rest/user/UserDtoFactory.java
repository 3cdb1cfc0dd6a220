/*
 * Converts the security layer's user details into the REST UserDto and back. create copies the
 * username and maps the service's role strings to UserRole values. It sets the language only when
 * the user has a locale and copies no password. parse reloads the full user details by the DTO's
 * username.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class UserDtoFactory implements IDtoFactory<UserDto, ICallalorUserDetails> {

  private final ICallalorUserDetailsService callalorUserDetailsService;

  public UserDtoFactory(ICallalorUserDetailsService callalorUserDetailsService) {
    this.callalorUserDetailsService = callalorUserDetailsService;
  }

  @Override
  public UserDto create(ICallalorUserDetails valueObject) {
    var userDto = new UserDto();

    userDto.setUsername(valueObject.getUsername());
    // Roles for which UserRole.of returns null are dropped, and collecting into a set removes
    // duplicates.
    userDto.setRoles(callalorUserDetailsService.getRolesForUser(valueObject).stream()
        .map(UserRole::of)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet()));
    // Without a locale the language stays unset in the DTO.
    if (valueObject.getLocale() != null) {
      userDto.setLanguage(valueObject.getLocale().getLanguage());
    }

    return userDto;
  }

  @Override
  public ICallalorUserDetails parse(UserDto valueObject) {
    return (ICallalorUserDetails) callalorUserDetailsService.loadUserByUsername(valueObject.getUsername());
  }
}
