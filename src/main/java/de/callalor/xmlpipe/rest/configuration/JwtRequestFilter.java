/*
 * Servlet filter that turns a bearer token into a Spring Security authentication for the current
 * request. The token is first checked against TokenBlacklistService. JwtTokenUtil then reads the
 * user name, using the client address and forwarded-for header. The user is loaded again from
 * ICallalorUserDetailsService, so the current authorities apply. A failure is only logged, and the
 * filter always continues the chain, leaving access decisions to the later authorization rules.
 */
package de.callalor.xmlpipe.rest.configuration;

import de.callalor.xmlpipe.rest.jwt.JwtTokenUtil;
import de.callalor.xmlpipe.rest.jwt.TokenBlacklistService;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import io.jsonwebtoken.JwtException;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a request by its {@code Authorization: Bearer <token>} header. A blacklisted,
 * invalid or expired token, or one of an unknown user, leaves the request unauthenticated.
 */
public class JwtRequestFilter extends OncePerRequestFilter {

    /**
     * The trailing space is part of the prefix, so the substring after it is the bare token.
     */
    private static final String BEARER = "Bearer ";

    private static final Logger log = LoggerFactory.getLogger(JwtRequestFilter.class);

    private final JwtTokenUtil jwtTokenUtil;

    private final TokenBlacklistService tokenBlacklistService;

    private final ICallalorUserDetailsService userDetailsService;

    public JwtRequestFilter(JwtTokenUtil jwtTokenUtil, TokenBlacklistService tokenBlacklistService,
            ICallalorUserDetailsService userDetailsService) {
        this.jwtTokenUtil = jwtTokenUtil;
        this.tokenBlacklistService = tokenBlacklistService;
        this.userDetailsService = userDetailsService;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // A missing header or another scheme skips authentication entirely; the request still goes
        // on down the chain.
        if (header != null && header.startsWith(BEARER)) {
            String token = header.substring(BEARER.length());
            // A blacklisted token is ignored without parsing, so it leaves the request
            // unauthenticated even while it is still within its lifetime.
            if (!tokenBlacklistService.isBlacklisted(token)) {
                try {
                    // The remote address and the X-forwarded-for header go to the token check
                    // together with the token.
                    String username = jwtTokenUtil.getUsernameFromToken(token, request.getRemoteAddr(),
                            request.getHeader("X-forwarded-for"));
                    // The user is reloaded on every request rather than taken from the token, so a
                    // deleted user fails here with UsernameNotFoundException.
                    UserDetails user = userDetailsService.loadUserByUsername(username);
                    // Credentials are null because the token has already proved identity. The
                    // three-argument constructor marks the authentication as authenticated.
                    var authentication = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
                    authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                    // The authentication is stored in the thread's security context, which the URL
                    // rules and the @RolesAllowed checks read for this request.
                    SecurityContextHolder.getContext().setAuthentication(authentication);
                } catch (JwtException | IllegalArgumentException | UsernameNotFoundException e) {
                    // The error is swallowed at debug level, so the request continues
                    // unauthenticated, and a protected endpoint then answers 401 through the
                    // configured entry point.
                    log.debug("Token refused: {}", e.getMessage());
                }
            }
        }
        // This call is reached on every path, so open endpoints such as /authenticate work without
        // any token.
        chain.doFilter(request, response);
    }
}
