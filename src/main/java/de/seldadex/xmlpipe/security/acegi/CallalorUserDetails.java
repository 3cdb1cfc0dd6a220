/*
 * Carries the name, encoded password, lock and expiry flags, authorities, locale and password
 * history of a user in the form Spring Security expects, all fixed when the object is built.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * A snapshot of a stored user, taken when it is loaded; it is the principal of an authenticated
 * request.
 */
public class CallalorUserDetails extends User implements ICallalorUserDetails {

    private static final long serialVersionUID = 1L;

    private final Locale locale;

    private final List<String> previousPasswords;

    public CallalorUserDetails(String username, String password, boolean credentialsNonExpired,
            boolean accountNonLocked, Collection<? extends GrantedAuthority> authorities, Locale locale,
            List<String> previousPasswords) {
        // The enabled and account-not-expired flags are always true; only the credential-expiry
        // and lock flags vary.
        super(username, password, true, true, credentialsNonExpired, accountNonLocked, authorities);
        this.locale = locale;
        // Makes an unmodifiable copy, so later edits to the stored history never reach this
        // snapshot. List.copyOf refuses a null list or null entries.
        this.previousPasswords = List.copyOf(previousPasswords);
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public List<String> getPreviousPasswords() {
        return previousPasswords;
    }
}
