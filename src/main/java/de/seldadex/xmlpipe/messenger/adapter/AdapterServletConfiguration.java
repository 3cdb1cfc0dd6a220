/*
 * Wires the adapter side of the messenger into Spring: an access factory built on the back-end
 * message converter, a servlet registration that hands every request under the adapter mapping to
 * the IAdapterServlet bean, and a security chain of its own for those paths. The chain turns off
 * CSRF checks, creates no HTTP session and lets every request through without a login.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.message.IBackEndMessageConverter;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

/**
 * The adapter side of the messenger: the access factory, and the servlet where adapters register
 * under {@value #PATH}. Adapters are programs without a user login, so that path is open.
 */
@Configuration
public class AdapterServletConfiguration {

    public static final String PATH = "/adapter/*";

    @Bean
    public AdapterAccessFactory adapterAccessFactory(IBackEndMessageConverter converter) {
        return new AdapterAccessFactory(converter);
    }

    @Bean
    public ServletRegistrationBean<AdapterDispatcherServlet> adapterDispatcherServlet(IAdapterServlet adapterServlet) {
        ServletRegistrationBean<AdapterDispatcherServlet> registration =
                new ServletRegistrationBean<>(new AdapterDispatcherServlet(adapterServlet), PATH);
        registration.setName("adapterDispatcherServlet");
        return registration;
    }

    /**
     * Order 1 puts this chain ahead of any chain with a higher order value, so an adapter request
     * is matched here before a login-protected chain could claim it.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain adapterSecurityFilterChain(HttpSecurity http) throws Exception {
        // The request matcher limits the chain to /adapter and everything below it, so requests
        // elsewhere fall through to the other chains. STATELESS means Spring Security neither
        // creates nor uses an HTTP session for these calls.
        http.requestMatchers().antMatchers("/adapter", "/adapter/**")
                .and().csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and().authorizeRequests().anyRequest().permitAll();
        return http.build();
    }
}
