/*
 * Self-service endpoints under /user for the signed-in user, who is identified only by the
 * Principal's name. Reads load that user's details and cast them. Writes call the user details
 * service and then save. The password change is guarded by the cross-parameter constraint, which
 * checks the current password and rejects a reused one before the handler body runs.
 */
package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.security.Principal;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/user")
@RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
public class UserSettingsController {
  public static final String DOCUMENTATION_TAG = "User Settings";

  private final ICallalorUserDetailsService userDetailsService;
  private final UserDtoFactory userDtoFactory;
  private final CallalorPasswordEncoder passwordEncoder;

  public UserSettingsController(ICallalorUserDetailsService userDetailsService, UserDtoFactory userDtoFactory,
                               CallalorPasswordEncoder passwordEncoder) {
    this.userDetailsService = userDetailsService;
    this.userDtoFactory = userDtoFactory;
    this.passwordEncoder = passwordEncoder;
  }

  @Operation(
      summary = "Get the User",
      description = "Return the user",
      tags = {DOCUMENTATION_TAG}
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200"),
  })
  @GetMapping
  public ResponseEntity<UserDto> getUser(Principal principal) {
    // The cast assumes the user service returns ICallalorUserDetails.
    return ResponseEntity.ok(userDtoFactory.create(
        (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName())));
  }

  @Operation(
      summary = "Return the language",
      description = "Get the user configured language",
      tags = {DOCUMENTATION_TAG}
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200"),
  })
  @GetMapping("/language")
  public ResponseEntity<String> getUserLanguage(Principal principal) {
    var userDetails = (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName());

    // A user without a locale gets an empty string rather than null, still with status 200.
    return ResponseEntity.ok(userDetails.getLocale() != null ? userDetails.getLocale().getLanguage() : "");
  }

  // Because the class has @Validated, the @NotBlank on the raw body string rejects an empty or
  // whitespace-only language before anything is stored.
  @Operation(
      summary = "Set language",
      description = "Set a new language for the user",
      tags = {DOCUMENTATION_TAG}
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "language was was successfully set"),
  })
  @PutMapping("/language")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> setUserLanguage(Principal principal,
                                              @NotBlank @RequestBody String language) {

    // The language string is passed on as sent, and save persists it.
    userDetailsService.setLanguageForUser(principal.getName(), language);
    userDetailsService.save();
    return ResponseEntity.noContent().build();
  }

  @Operation(
      summary = "Reset language",
      description = "Reset the language to the default value",
      tags = {DOCUMENTATION_TAG}
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "language was was successfully reset"),
  })
  @DeleteMapping("/language")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> resetUserLanguage(Principal principal) {

    // Null clears the user's language setting, which is what the reset relies on.
    userDetailsService.setLanguageForUser(principal.getName(), null);
    userDetailsService.save();
    return ResponseEntity.noContent().build();
  }

  // The constraint receives this method's arguments as principal then userPasswordDto, the order
  // its validator casts to, so reordering the parameters breaks validation.
  @Operation(
      summary = "Change password",
      description = "Change the password for the user",
      tags = {DOCUMENTATION_TAG}
  )
  @ApiResponses(value = {
      @ApiResponse(responseCode = "204", description = "password was successfully changed"),
  })
  @PostMapping(value = "/password")
  @PasswordChangeConstraint
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> changePassword(Principal principal,
                                             @Valid @RequestBody UserPasswordDto userPasswordDto) throws Exception {

    // False keeps a password the user chose themselves from expiring, matching the self-update
    // case in the admin controller.
    userDetailsService.setPasswordForUser(
        principal.getName(),
        userPasswordDto.getNewPassword(),
        false
    );
    userDetailsService.save();
    return ResponseEntity.noContent().build();
  }
}
