/*
 * Passes encoding and checking straight to a BCryptPasswordEncoder with default strength. Each
 * encode draws a new salt, so the same password gives different strings and comparisons must go
 * through matches.
 */
package de.seldadex.xmlpipe.security.acegi;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Encodes user passwords with BCrypt.
 */
@Component
public class CallalorPasswordEncoder implements PasswordEncoder {

    private final PasswordEncoder delegate = new BCryptPasswordEncoder();

    @Override
    public String encode(CharSequence rawPassword) {
        return delegate.encode(rawPassword);
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        return delegate.matches(rawPassword, encodedPassword);
    }
}
