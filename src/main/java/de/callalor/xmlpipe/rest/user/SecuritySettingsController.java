/*
 * Serves the user security settings under /admin/securitySettings. GET copies three values from
 * the server configuration bean into a DTO. PUT validates a DTO against its bounds, writes the
 * three values back into the same bean and saves it, so the next GET reads the updated values. The
 * class-level role admits administrators, and the GET handler's own role list also admits
 * operators and configuration administrators.
 */
package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.security.RolesAllowed;
import javax.validation.Valid;
import javax.xml.bind.JAXBException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/admin/securitySettings")
@RolesAllowed("ROLE_administrator")
public class SecuritySettingsController {

  private final IServerConfigBean serverConfigBean;

  public static final String DOCUMENTATION_TAG = "User Security Settings";

  public SecuritySettingsController(IServerConfigBean serverConfigBean) {
    this.serverConfigBean = serverConfigBean;
  }

  @Operation(
      summary = "Get Security Settings",
      description = "Return the current Administration Security Settings",
      tags = {DOCUMENTATION_TAG})
  @GetMapping
  @RolesAllowed({"ROLE_operator", "ROLE_config_administrator", "ROLE_administrator"})
  public ResponseEntity<AdminSecuritySettingsDto> getAdminSecuritySettings() {
    // The DTO's userMaxFailedLoginAttempts maps to the bean's MaxFailedLoginAttempts; the other
    // two names match.
    return ResponseEntity
        .ok(new AdminSecuritySettingsDto()
                .setUserAccountLockDuration(serverConfigBean.getUserAccountLockDuration())
                .setUserPasswordValidity(serverConfigBean.getUserPasswordValidity())
                .setUserMaxFailedLoginAttempts(serverConfigBean.getMaxFailedLoginAttempts()));
  }

  @Operation(
      summary = "Set Security Settings",
      description = "Set the current Administration Security Settings",
      tags = {DOCUMENTATION_TAG})
  @PutMapping
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> setAdminSecuritySettings(
      @Valid @RequestBody AdminSecuritySettingsDto adminSecuritySettingsDto) throws JAXBException {
    serverConfigBean.setUserPasswordValidity(adminSecuritySettingsDto.getUserPasswordValidity());
    serverConfigBean.setMaxFailedLoginAttempts(adminSecuritySettingsDto.getUserMaxFailedLoginAttempts());
    serverConfigBean.setUserAccountLockDuration(adminSecuritySettingsDto.getUserAccountLockDuration());
    // Saving after all three setters persists them together; a JAXBException from save propagates
    // to the caller.
    serverConfigBean.save();
    return ResponseEntity.noContent().build();
  }
}
