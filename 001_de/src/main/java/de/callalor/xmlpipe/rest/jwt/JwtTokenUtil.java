package de.callalor.xmlpipe.rest.jwt;

import de.seldadex.xmlpipe.config.IMessengerProperties;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtil {

    /**
     * Token lifetime in milliseconds. The jwt.expiration property is given in minutes, so the
     * default of 300 gives 18,000,000 ms, which is five hours.
     */
    public final long jwtTokenValidity;

    private static final String REMOTE_IP = "remoteIP";
    private static final String FORWARDED_FOR = "forwardedFor";
    private static final String EMPTY_STRING = "";

    private final boolean ignoreIpAddress;
    private final String secret;

    public JwtTokenUtil(IMessengerProperties messengerProperties) {
        secret = messengerProperties.getProperty("jwt.secret", "CHANGE_ME_JWT_SECRET");

        jwtTokenValidity = TimeUnit.MINUTES.toMillis(
                        Long.parseLong(messengerProperties.getProperty("jwt.expiration", "300")));

        ignoreIpAddress = Boolean.parseBoolean(messengerProperties.getProperty("jwt.ignoreIpAddress", "false"));
    }

    /**
     * get username from the token
     */
    public String getUsernameFromToken(String token, String remoteIp, String forwardedFor) {
        JwtParser jwtParser = Jwts.parser().setSigningKey(secret);

        // Unless jwt.ignoreIpAddress is true, a token parses only when its address claims equal
        // the caller's. A missing forwardedFor becomes an empty string here, just as in
        // generateToken, so both sides compare equal.
        if (!ignoreIpAddress) {
            jwtParser = jwtParser.require(REMOTE_IP, remoteIp)
                    .require(FORWARDED_FOR, Objects.requireNonNullElse(forwardedFor, EMPTY_STRING));
        }

        // Throws if the signature, the expiration or a required claim fails to match. Nothing is
        // caught here.
        Claims claims = jwtParser.parseClaimsJws(token).getBody();

        return claims.getSubject();

    }


    /**
     * creates a signed JWT token for the user, bound to the client's addresses
     */
    public String generateToken(UserDetails userDetails, HttpServletRequest request, Date now) {
        String forwardedFor = Objects.requireNonNullElse(request.getHeader("X-forwarded-for"), EMPTY_STRING);

        Map<String, Object> claims = new HashMap<>();
        claims.put(REMOTE_IP, request.getRemoteAddr());
        claims.put(FORWARDED_FOR, forwardedFor);

        String subject = userDetails.getUsername();

        return Jwts.builder().setClaims(claims).setSubject(subject).setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + jwtTokenValidity))
                .signWith(SignatureAlgorithm.HS512, secret).compact();
    }
}
