/*
 * Loads every user from users.json in the messenger home into an insertion-ordered map, and save()
 * writes the whole map back by replacing the file. On a first start with no file, it creates the
 * administrator with a fresh BCrypt hash and saves it at once. Each lookup builds a
 * CallalorUserDetails snapshot whose lock and expiry flags come from the server settings at that
 * moment. Methods that touch the map synchronize on this instance. Login counting saves by itself,
 * while administrative changes wait for an explicit save().
 */
package de.seldadex.xmlpipe.security.acegi;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.Data;

/**
 * Keeps the users in {@code users.json} in the messenger home. A first start creates the user
 * {@code xpadmin} with the password {@code xppass} and the role administrator. Account locks and
 * password expiry follow the user security settings of {@link IServerConfigBean}.
 */
@Service
public class CallalorUserDetailsService implements ICallalorUserDetailsService {

    public static final String USERS_FILE = "users.json";

    static final String ROLE_PREFIX = "ROLE_";

    private static final Logger log = LoggerFactory.getLogger(CallalorUserDetailsService.class);

    /**
     * Unknown keys in the file are ignored, so a file with extra fields still loads.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Path file;

    private final IServerConfigBean serverConfig;

    private final CallalorPasswordEncoder passwordEncoder;

    /**
     * Holds the only live copy of the users, keyed by name in file order; the file lags behind it
     * until save() runs.
     */
    private final Map<String, StoredUser> users = new LinkedHashMap<>();

    public CallalorUserDetailsService(File messengerHome, IServerConfigBean serverConfig,
            CallalorPasswordEncoder passwordEncoder) throws IOException {
        this.file = messengerHome.toPath().resolve(USERS_FILE);
        this.serverConfig = serverConfig;
        this.passwordEncoder = passwordEncoder;
        if (Files.exists(file)) {
            for (StoredUser user : mapper.readValue(file.toFile(), new TypeReference<List<StoredUser>>() {
            })) {
                // A name that appears twice in the file keeps its first position but takes the
                // data of its last record.
                users.put(user.getUsername(), user);
            }
        } else {
            StoredUser admin = newUser("xpadmin", "xppass");
            admin.getRoles().add("administrator");
            users.put(admin.getUsername(), admin);
            // Saves at once, so the file exists from the first start on. A missing messenger home
            // directory makes this throw UncheckedIOException out of the constructor.
            save();
            log.info("Created the user store {} with the user xpadmin", file);
        }
    }

    @Override
    public synchronized CallalorUserDetails loadUserByUsername(String username) {
        return toDetails(get(username));
    }

    @Override
    public Authentication createAuthenticationToken(String username, String password) {
        return new UsernamePasswordAuthenticationToken(username, password);
    }

    @Override
    public synchronized Map<String, CallalorUserDetails> getUsers() {
        Map<String, CallalorUserDetails> result = new LinkedHashMap<>();
        // Each value is a new snapshot, so callers can't change stored users through the result.
        users.values().forEach(user -> result.put(user.getUsername(), toDetails(user)));
        return result;
    }

    @Override
    public synchronized void addUser(String username, String password) {
        if (users.containsKey(username)) {
            // Refuses a duplicate name instead of overwriting the existing user.
            throw new IllegalArgumentException("The user " + username + " already exists");
        }
        StoredUser user = newUser(username, password);
        // toDetails reads this flag, so the new user's credentials count as expired until
        // setPasswordForUser runs with expire false.
        user.setPasswordExpired(true);
        users.put(username, user);
    }

    @Override
    public synchronized void deleteUser(String username) {
        // Ignores an unknown name, and nothing is written until save().
        users.remove(username);
    }

    @Override
    public synchronized void setPasswordForUser(String username, String password, boolean expire) {
        StoredUser user = get(username);
        // Pushes the old hash onto the history before replacing it; OldPasswordChecker matches new
        // passwords against that history.
        user.getPreviousPasswords().add(user.getPassword());
        user.setPassword(passwordEncoder.encode(password));
        // Restarts the validity clock, so the configured password validity counts from now.
        user.setPasswordChanged(System.currentTimeMillis());
        user.setPasswordExpired(expire);
    }

    @Override
    public synchronized void setLanguageForUser(String username, String language) {
        get(username).setLanguage(language);
    }

    /**
     * Copies the array into a mutable list, so later edits to the caller's array don't affect the
     * user. Roles are stored without the ROLE_ prefix.
     */
    @Override
    public synchronized void setRolesForUser(String username, String[] roles) {
        get(username).setRoles(new ArrayList<>(Arrays.asList(roles)));
    }

    @Override
    public Collection<String> getRolesForUser(ICallalorUserDetails user) {
        // Strips the prefix from each authority, so ROLE_operator gives operator. Every authority
        // is expected to carry the prefix, as toDetails adds it.
        return user.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .map(authority -> authority.substring(ROLE_PREFIX.length()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized void registerFailedLogin(String username) {
        StoredUser user = users.get(username);
        // An unknown name is neither counted nor saved.
        if (user == null) {
            return;
        }
        user.setFailedLogins(user.getFailedLogins() + 1);
        int maxFailedLogins = serverConfig.getMaxFailedLoginAttempts();
        // A maximum of zero or less turns locking off. With a maximum of 3, the third failure sets
        // lockedUntil to now plus the lock duration in minutes and resets the count to 0, so three
        // more failures are needed after the lock ends.
        if (maxFailedLogins > 0 && user.getFailedLogins() >= maxFailedLogins) {
            user.setLockedUntil(System.currentTimeMillis()
                    + TimeUnit.MINUTES.toMillis(serverConfig.getUserAccountLockDuration()));
            user.setFailedLogins(0);
            log.warn("The user {} is locked after {} failed logins", username, maxFailedLogins);
        }
        // Saves on every failure, so counts and locks survive a restart.
        save();
    }

    @Override
    public synchronized void registerSuccessfulLogin(String username) {
        StoredUser user = users.get(username);
        // Writes only when a count or a lock has to be cleared, so a normal login does not rewrite
        // the file.
        if (user != null && (user.getFailedLogins() != 0 || user.getLockedUntil() != 0)) {
            user.setFailedLogins(0);
            user.setLockedUntil(0);
            save();
        }
    }

    @Override
    public synchronized void save() {
        try {
            // Puts the temporary file next to the target, so the move stays on one file system.
            Path temp = file.resolveSibling(USERS_FILE + ".tmp");
            mapper.writerWithDefaultPrettyPrinter().writeValue(temp.toFile(), new ArrayList<>(users.values()));
            // The atomic replace means readers and a crash see either the old file or the new one,
            // never a half-written one. A file system that cannot move atomically fails with an
            // IOException, which is rethrown unchecked.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write the users to " + file, e);
        }
    }

    private StoredUser get(String username) {
        StoredUser user = users.get(username);
        if (user == null) {
            throw new UsernameNotFoundException("Unknown user " + username);
        }
        return user;
    }

    private StoredUser newUser(String username, String password) {
        StoredUser user = new StoredUser();
        user.setUsername(username);
        user.setPassword(passwordEncoder.encode(password));
        user.setPasswordChanged(System.currentTimeMillis());
        return user;
    }

    private CallalorUserDetails toDetails(StoredUser user) {
        // Reads the clock once, so the expiry check and the lock check use the same instant.
        long now = System.currentTimeMillis();
        int validityDays = serverConfig.getUserPasswordValidity();
        // The credentials are expired when the flag is set, or when validity is positive and the
        // period has passed. For example, with 90 days and a password set at time T, they are
        // expired from T plus 90 days on.
        boolean credentialsExpired = user.isPasswordExpired()
                || validityDays > 0 && now >= user.getPasswordChanged() + TimeUnit.DAYS.toMillis(validityDays);
        List<SimpleGrantedAuthority> authorities = user.getRoles().stream()
                .map(role -> new SimpleGrantedAuthority(ROLE_PREFIX + role))
                .collect(Collectors.toList());
        // A lockedUntil of 0 or in the past means not locked, so a lock ends by itself without a
        // write. A null language gives a null locale.
        return new CallalorUserDetails(user.getUsername(), user.getPassword(), !credentialsExpired,
                now >= user.getLockedUntil(), authorities,
                user.getLanguage() == null ? null : new Locale(user.getLanguage()), user.getPreviousPasswords());
    }

    /**
     * A user as it is kept in the file.
     */
    @Data
    static class StoredUser {
        private String username;
        /** The encoded password. */
        private String password;
        /**
         * Defaults to empty lists, so new users and records without these keys never have null
         * lists.
         */
        private List<String> previousPasswords = new ArrayList<>();
        private List<String> roles = new ArrayList<>();
        private String language;
        /** When the password was set, in milliseconds since 1970. */
        private long passwordChanged;
        /** The password must be changed at the next login. */
        private boolean passwordExpired;
        /**
         * Counts failures since the last successful login or the last lock.
         */
        private int failedLogins;
        /** The account is locked until then, in milliseconds since 1970. */
        private long lockedUntil;
    }
}
