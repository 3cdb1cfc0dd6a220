/*
 * Declares the user store behind login and user administration: snapshots of users, changes to
 * passwords, roles and language, and failed-login counting that can lock an account.
 * Administrative changes stay in memory until save(), while the login counters persist on their
 * own.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * The messenger's users. Changes are kept in memory until {@link #save()} writes them.
 */
public interface ICallalorUserDetailsService extends UserDetailsService {

    /** The unauthenticated token that the authentication manager checks. */
    Authentication createAuthenticationToken(String username, String password);

    /** The users by their name. */
    Map<String, ? extends ICallalorUserDetails> getUsers();

    /** Adds a user without roles; the password set here must be changed at the first login. */
    void addUser(String username, String password);

    /**
     * Removes the user; like the other administrative changes, this reaches the file only through
     * save().
     */
    void deleteUser(String username);

    /**
     * Sets a new password and keeps the old one in the history; with {@code expire} the user must
     * change it at the next login.
     */
    void setPasswordForUser(String username, String password, boolean expire);

    /** Sets the language; null clears it. */
    void setLanguageForUser(String username, String language);

    /** Replaces the roles (administrator, config_administrator, operator). */
    void setRolesForUser(String username, String[] roles);

    /**
     * Returns the role names without the ROLE_ prefix that the authorities carry.
     */
    Collection<String> getRolesForUser(ICallalorUserDetails user);

    /** Counts a failed login and locks the account when the configured maximum is reached. */
    void registerFailedLogin(String username);

    /** Clears the failed-login count after a login with the right password. */
    void registerSuccessfulLogin(String username);

    /** Writes the users to their file. */
    void save();
}
