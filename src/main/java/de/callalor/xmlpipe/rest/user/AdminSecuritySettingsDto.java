/*
 * Carries the three user security settings between the REST layer and the server configuration.
 * Its Bean Validation bounds are enforced only where a request body is marked @Valid. Setters
 * return the instance, so a response can be built in one chained expression.
 */
package de.callalor.xmlpipe.rest.user;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.validation.annotation.Validated;

@Validated
public class AdminSecuritySettingsDto {

  /**
   * Zero is the lowest accepted validity, while the other two settings must be at least 1.
   */
  @Min(0)
  @Max(365)
  private int userPasswordValidity;

  @Min(1)
  @Max(500000)
  private int userAccountLockDuration;

  @Min(1)
  @Max(100)
  private int userMaxFailedLoginAttempts;

  public int getUserPasswordValidity() {
    return userPasswordValidity;
  }

  public AdminSecuritySettingsDto setUserPasswordValidity(int userPasswordValidity) {
    this.userPasswordValidity = userPasswordValidity;
    return this;
  }

  public int getUserAccountLockDuration() {
    return userAccountLockDuration;
  }

  public AdminSecuritySettingsDto setUserAccountLockDuration(int userAccountLockDuration) {
    this.userAccountLockDuration = userAccountLockDuration;
    return this;
  }

  public int getUserMaxFailedLoginAttempts() {
    return userMaxFailedLoginAttempts;
  }

  public AdminSecuritySettingsDto setUserMaxFailedLoginAttempts(int userMaxFailedLoginAttempts) {
    this.userMaxFailedLoginAttempts = userMaxFailedLoginAttempts;
    return this;
  }
}
