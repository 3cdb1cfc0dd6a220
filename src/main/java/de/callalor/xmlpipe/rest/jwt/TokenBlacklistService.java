/*
 * Keeps revoked tokens, each mapped to its own expiry, so that isBlacklisted can reject them. A
 * task scheduled after construction drops entries whose expiry has passed, so the map holds only
 * tokens that are still within their lifetime.
 */
package de.callalor.xmlpipe.rest.jwt;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class TokenBlacklistService {
    private final ScheduledExecutorService executorService;
    private final Map<String, LocalDateTime> blacklist = Collections.synchronizedMap(new HashMap<>());
    private final JwtTokenUtil jwtTokenUtil;

    public TokenBlacklistService(ScheduledExecutorService restScheduledExecutorService,
                                 JwtTokenUtil jwtTokenUtil) {
        this.executorService = restScheduledExecutorService;
        this.jwtTokenUtil = jwtTokenUtil;
    }

    /**
     * Runs purgeBlacklist every minute, the first time one minute after startup, on the injected
     * executor.
     */
    @PostConstruct
    private void postConstruct() {
        executorService.scheduleAtFixedRate(this::purgeBlacklist,
                1,
                1,
                TimeUnit.MINUTES);
    }

    /**
     * Collects the expired keys first and removes them afterwards, rather than removing entries
     * while the entry set is being streamed.
     */
    public void purgeBlacklist() {
        List<String> blacklistTokens = blacklist.entrySet()
                .stream()
                .filter(e -> e.getValue().isBefore(LocalDateTime.now()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
        blacklistTokens.forEach(blacklist::remove);
    }

    /**
     * Getting the expiry parses the token, so a token that is already expired or badly signed
     * throws here and is not stored.
     */
    public void blacklistToken(String token) {
        blacklist.put(token, jwtTokenUtil.getTokenExpirationDate(token));
    }

    public boolean isBlacklisted(String token) {
        return blacklist.containsKey(token);
    }
}
