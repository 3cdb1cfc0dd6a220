/*
 * Builds the HTTP security filter chain and the authentication manager used at login. Every
 * request first passes through JwtRequestFilter, which may set an authentication, and the URL
 * rules then check that authentication. An unauthenticated request to a protected URL gets a bare
 * 401 instead of a redirect. The authentication manager wraps a DAO provider so that each login
 * attempt is recorded on the user details service as a success or a failure.
 */
package de.callalor.xmlpipe.rest.configuration;

import de.callalor.xmlpipe.rest.jwt.JwtTokenUtil;
import de.callalor.xmlpipe.rest.jwt.TokenBlacklistService;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Security of the REST API: stateless, without CSRF; login, health and the OpenAPI pages are
 * open, everything else needs a user authenticated by its bearer token.
 */
@Configuration
public class WebSecurityConfiguration {

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, JwtTokenUtil jwtTokenUtil,
            TokenBlacklistService tokenBlacklistService, ICallalorUserDetailsService userDetailsService)
            throws Exception {
        // The rules are matched in order, so the permitAll entries must come before
        // anyRequest().authenticated(). The JWT filter sits before
        // UsernamePasswordAuthenticationFilter, so the token is read before authorization. With
        // STATELESS sessions nothing is remembered between requests, so every request must carry
        // its token. CORS stays enabled and uses whatever CORS configuration the context provides.
        http.csrf().disable()
                .cors()
                .and()
                // GET /logout is the AuthenticationController's, which blacklists the token
                .logout().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and()
                .exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
                .and()
                .authorizeRequests()
                .antMatchers(HttpMethod.POST, "/authenticate").permitAll()
                .antMatchers(HttpMethod.GET, "/health").permitAll()
                .antMatchers("/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html").permitAll()
                .anyRequest().authenticated()
                .and()
                .addFilterBefore(new JwtRequestFilter(jwtTokenUtil, tokenBlacklistService, userDetailsService),
                        UsernamePasswordAuthenticationFilter.class);
        // A new JwtRequestFilter is created here rather than taken as a bean, so it is registered
        // only in this chain.
        return http.build();
    }

    /**
     * Checks a login: a locked account is refused, then the password, then its age. A wrong
     * password counts as a failed login; a right one clears the count, also when it has expired.
     */
    @Bean
    public AuthenticationManager authenticationManager(ICallalorUserDetailsService userDetailsService,
            CallalorPasswordEncoder passwordEncoder) {
        // The provider loads the user through the same details service that later records the
        // login outcome, and compares passwords with the Callalor encoder.
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailsService);
        provider.setPasswordEncoder(passwordEncoder);
        // The ProviderManager is wrapped by the lambda below, so the login bookkeeping runs around
        // every authentication attempt.
        AuthenticationManager manager = new ProviderManager(provider);
        return authentication -> {
            try {
                Authentication result = manager.authenticate(authentication);
                // A success is recorded only after authenticate returns, so a refused login never
                // resets the count.
                userDetailsService.registerSuccessfulLogin(authentication.getName());
                return result;
            } catch (CredentialsExpiredException e) {
                // The success is recorded before rethrowing, so the caller still learns that the
                // password has expired and can retry with newPassword.
                userDetailsService.registerSuccessfulLogin(authentication.getName());
                throw e;
            } catch (BadCredentialsException e) {
                // Only BadCredentialsException is counted here. By default
                // DaoAuthenticationProvider also reports an unknown user this way, while a locked
                // or disabled account passes through without being counted.
                userDetailsService.registerFailedLogin(authentication.getName());
                throw e;
            }
        };
    }
}
