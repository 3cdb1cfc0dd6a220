/*
 * Checks a candidate password against the user's current encoded password and every earlier
 * encoded one through the BCrypt matcher, because a fresh encoding never equals a stored hash. A
 * match with any of them counts as already used.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;

import java.util.stream.Stream;

import org.springframework.stereotype.Component;

/**
 * Tells whether a user has had a password before, the current one included.
 */
@Component
public class OldPasswordChecker {

    private final CallalorPasswordEncoder passwordEncoder;

    public OldPasswordChecker(CallalorPasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public boolean isPasswordAlreadyUsed(ICallalorUserDetails user, String newPassword) {
        // Null entries are skipped. anyMatch stops at the first match, but each miss costs one
        // full BCrypt check.
        return Stream.concat(Stream.of(user.getPassword()), user.getPreviousPasswords().stream())
                .anyMatch(encoded -> encoded != null && passwordEncoder.matches(newPassword, encoded));
    }
}
