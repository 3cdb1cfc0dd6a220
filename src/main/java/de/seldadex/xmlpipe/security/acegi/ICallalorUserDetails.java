package de.seldadex.xmlpipe.security.acegi;

import java.util.List;
import java.util.Locale;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * A messenger user: its encoded password, roles, language and earlier passwords.
 */
public interface ICallalorUserDetails extends UserDetails {

    /** The user's language, or null when none is set. */
    Locale getLocale();

    /** The encoded passwords the user had before the current one. */
    List<String> getPreviousPasswords();
}
