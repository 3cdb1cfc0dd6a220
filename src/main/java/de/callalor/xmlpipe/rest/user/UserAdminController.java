/*
 * Administrator-only create, read, update and delete of user accounts at /admin/users, backed by
 * the user details service. Reads take the service's user map and turn each entry into a UserDto
 * through the factory. Each write calls service mutators and then save. Update and delete check
 * the map's keys first and answer 404 for an unknown name. Create echoes the request with its
 * password cleared.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import io.swagger.v3.oas.annotations.Operation;

import java.security.Principal;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/admin/users")
@RolesAllowed("ROLE_administrator")
public class UserAdminController {
  public static final String DOCUMENTATION_TAG = "User Administration";

  private final ICallalorUserDetailsService userDetailsService;
  private final UserDtoFactory userDtoFactory;

  public UserAdminController(ICallalorUserDetailsService userDetailsService, UserDtoFactory userDtoFactory) {
    this.userDetailsService = userDetailsService;
    this.userDtoFactory = userDtoFactory;
  }

  @Operation(
      summary = "Get Users",
      description = "Return all users",
      tags = {DOCUMENTATION_TAG}
  )
  @GetMapping
  public ResponseEntity<List<UserDto>> getUsers() {
    // Each value of the user map goes through the factory; an empty map gives an empty list with
    // status 200.
    return ResponseEntity.ok(userDetailsService
        .getUsers()
        .values()
        .stream()
        .map(userDtoFactory::create)
        .collect(Collectors.toList())
    );
  }

  @Operation(
      summary = "Get an User",
      description = "Return a single user",
      tags = {DOCUMENTATION_TAG}
  )
  @GetMapping("/{username}")
  public ResponseEntity<UserDto> getUser(@PathVariable String username) {
    // Scans the values and compares each username to the path value, returning 404 when none
    // matches and the first match otherwise.
    return userDetailsService.getUsers().values().stream()
        .filter(e -> e.getUsername().equals(username))
        .map(userDtoFactory::create)
        .findFirst()
        .map(ResponseEntity::ok)
        .orElse(ResponseEntity.notFound().build());
  }

  @Operation(
      summary = "Create an User",
      description = "Create an user",
      tags = {DOCUMENTATION_TAG}
  )
  @PostMapping
  @ResponseStatus(HttpStatus.CREATED)
  @Validated(ValidationGroup.Create.class)
  public ResponseEntity<UserDto> postUser(@Valid @RequestBody UserDto userDto) {
    // The user is added before language and roles are set, because both calls address the user by
    // name.
    userDetailsService.addUser(userDto.getUsername(), userDto.getPassword());
    userDetailsService.setLanguageForUser(userDto.getUsername(), userDto.getLanguage());
    userDetailsService.setRolesForUser(
        userDto.getUsername(),
        userDto.getRoles().stream().map(UserRole::getValue).collect(Collectors.toList())
            .toArray(new String[0])
    );
    userDetailsService.save();
    // setPassword returns the DTO, so the body is the request data with the password nulled.
    return ResponseEntity.status(HttpStatus.CREATED).body(userDto.setPassword(null));
  }

  @Operation(
      summary = "Update an User",
      description = "Update an user",
      tags = {DOCUMENTATION_TAG}
  )
  @PutMapping(value = "/{username}")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> updateUser(Principal principal, @PathVariable String username,
                                         @Valid @RequestBody UserDto userDto) throws Exception {
    if (!userDetailsService.getUsers().containsKey(username)) {
      return ResponseEntity.notFound().build();
    }
    // Both null and "***" mean keep the current password; any other value replaces it.
    if (userDto.getPassword() != null && !"***".equals(userDto.getPassword())) {
      // An administrator setting someone else's password makes it expire, but not their own. For
      // example, principal "admin" updating user "bob" gives true.
      var shouldPasswordExpire = !username.equals(principal.getName());
      userDetailsService.setPasswordForUser(username, userDto.getPassword(), shouldPasswordExpire);
    }
    // Roles are always replaced from the body, even when the password is unchanged; language is
    // not updated here.
    userDetailsService.setRolesForUser(
        username,
        userDto.getRoles().stream().map(UserRole::getValue).collect(Collectors.toList())
            .toArray(new String[0])
    );
    userDetailsService.save();
    return ResponseEntity.noContent().build();
  }

  @Operation(
      summary = "Delete an User",
      description = "Delete an user",
      tags = {DOCUMENTATION_TAG}
  )
  @DeleteMapping(value = "/{username}")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteUser(@PathVariable String username) {
    // An unknown name answers 404 without calling delete or save.
    if (!userDetailsService.getUsers().containsKey(username)) {
      return ResponseEntity.notFound().build();
    }
    userDetailsService.deleteUser(username);
    userDetailsService.save();
    return ResponseEntity.noContent().build();
  }
}
