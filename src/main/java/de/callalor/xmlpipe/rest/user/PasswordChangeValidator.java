/*
 * Validates a password change across the annotated method's arguments, expecting the caller's
 * Principal first and a UserPasswordDto second. It loads the stored user, checks the current
 * password with the encoder, then asks the old-password checker whether the new password was used
 * before. Each failure swaps the default violation for a field-specific one. The framework calls
 * initialize with the annotation before isValid, which is how the two message templates get set.
 */
package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.security.OldPasswordChecker;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;

import java.security.Principal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraintvalidation.SupportedValidationTarget;
import javax.validation.constraintvalidation.ValidationTarget;

/**
 * With the PARAMETERS target, value holds the annotated method's arguments in declaration order,
 * not a return value.
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class PasswordChangeValidator implements ConstraintValidator<PasswordChangeConstraint, Object[]> {

  private final ICallalorUserDetailsService userDetailsService;
  private final CallalorPasswordEncoder passwordEncoder;
  private final OldPasswordChecker oldPasswordChecker;

  /**
   * Both templates stay null until initialize has run.
   */
  private String noMatchValidationMessage;
  private String reusedValidationMessage;

  public PasswordChangeValidator(ICallalorUserDetailsService userDetailsService,
                                 CallalorPasswordEncoder passwordEncoder,
                                 OldPasswordChecker oldPasswordChecker) {
    this.userDetailsService = userDetailsService;
    this.passwordEncoder = passwordEncoder;
    this.oldPasswordChecker = oldPasswordChecker;
  }

  @Override
  public boolean isValid(Object[] value,
                         ConstraintValidatorContext context) {
    // The casts rely on argument order; a method with another order or type fails here with
    // ClassCastException.
    var principal = (Principal) value[0];
    var userPasswordDto = (UserPasswordDto) value[1];

    var userDetails = (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName());

    // The current password is checked first, so a wrong one is reported on currentPassword alone
    // and the reuse check is skipped.
    if (!passwordEncoder.matches(userPasswordDto.getCurrentPassword(), userDetails.getPassword())) {
      // The custom violation is added to the named property and the default one is disabled, so
      // the client sees only the specific message.
      context.buildConstraintViolationWithTemplate(noMatchValidationMessage)
          .addPropertyNode("currentPassword").addConstraintViolation()
          .disableDefaultConstraintViolation();
      return false;
    }
    if (isPasswordAlreadyUsed(userDetails, userPasswordDto.getNewPassword())) {
      context.buildConstraintViolationWithTemplate(reusedValidationMessage)
          .addPropertyNode("newPassword").addConstraintViolation()
          .disableDefaultConstraintViolation();
      return false;
    }

    return true;
  }

  @Override
  public void initialize(PasswordChangeConstraint constraintAnnotation) {
    this.noMatchValidationMessage = constraintAnnotation.messageNoMatch();
    this.reusedValidationMessage = constraintAnnotation.messageReused();
  }

  private boolean isPasswordAlreadyUsed(ICallalorUserDetails userDetails,
                                        String password) {
    return oldPasswordChecker.isPasswordAlreadyUsed(userDetails, password);
  }
}
