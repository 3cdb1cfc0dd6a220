/*
 * Issues and reads HS512-signed JWTs, using a secret, a lifetime and an IP-binding switch read
 * once from the messenger configuration. generateToken stores the client's remote address and
 * X-forwarded-for header as claims. getUsernameFromToken checks the signature and, unless IP
 * binding is off, requires both claims to match the current request before it returns the subject.
 * getTokenExpirationDate returns the expiry as local time for the blacklist.
 */
package de.callalor.xmlpipe.rest.jwt;

import de.seldadex.xmlpipe.config.IMessengerConfig;

import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtil {

    /**
     * Token lifetime in milliseconds; the configuration gives minutes, so 30 becomes 1,800,000.
     */
    public final long jwtTokenValidity;

    private static final String REMOTE_IP = "remoteIP";

    private static final String FORWARDED_FOR = "forwardedFor";

    private static final String EMPTY_STRING = "";

    private final boolean ignoreIpAddress;

    private final String secret;

    public JwtTokenUtil(IMessengerConfig messengerConfig) {
        this.secret = messengerConfig.getJwtSecret();
        this.jwtTokenValidity = TimeUnit.MINUTES.toMillis(messengerConfig.getJwtExpiration());
        this.ignoreIpAddress = messengerConfig.isJwtIgnoreIpAddress();
    }

    /**
     * parseClaimsJws throws instead of returning when the signature is wrong, the token has
     * expired or a required claim differs.
     */
    public String getUsernameFromToken(String token, String remoteIp, String forwardedFor) {
        JwtParser jwtParser = Jwts.parser().setSigningKey(secret);
        if (!ignoreIpAddress) {
            // A null forwardedFor becomes "", just as in generateToken, so a request without the
            // header still matches a token that was issued without it.
            jwtParser =  jwtParser
                    .require(REMOTE_IP, remoteIp)
                    .require(FORWARDED_FOR, Objects.requireNonNullElse(forwardedFor, EMPTY_STRING));
        }
        return jwtParser.parseClaimsJws(token).getBody().getSubject();
    }

    public LocalDateTime getTokenExpirationDate(String token) {
        JwtParser jwtParser = Jwts.parser().setSigningKey(secret);
        return jwtParser.parseClaimsJws(token).getBody().getExpiration().toInstant()
                .atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public String generateToken(UserDetails userDetails, HttpServletRequest request, Date now) {
        String forwardedFor = Objects.requireNonNullElse(request.getHeader("X-forwarded-for"), EMPTY_STRING);
        Map<String, Object> claims = new HashMap<>();
        claims.put(REMOTE_IP, request.getRemoteAddr());
        claims.put(FORWARDED_FOR, forwardedFor);
        //Salt to prevent always generating the same token
        claims.put("SALT", UUID.randomUUID().toString());
        // Expiry is now plus jwtTokenValidity: with now at 1,000,000 ms and a 30-minute lifetime,
        // the token expires at 2,800,000 ms.
        return Jwts.builder()
                .setId(UUID.randomUUID().toString())
                .setClaims(claims)
                .setSubject(userDetails.getUsername())
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + jwtTokenValidity))
                .signWith(SignatureAlgorithm.HS512, secret)
                .compact();
    }
}
