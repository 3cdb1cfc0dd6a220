/*
 * Sets up Spring method security for JSR-250 @RolesAllowed annotations. A custom metadata source
 * exempts exception-handler methods from role checks. The decision manager consults only the
 * Jsr250Voter.
 */
package de.callalor.xmlpipe.rest.configuration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.annotation.Jsr250MethodSecurityMetadataSource;
import org.springframework.security.access.annotation.Jsr250Voter;
import org.springframework.security.access.method.MethodSecurityMetadataSource;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * JSR-250 method security for the {@code @RolesAllowed} roles of the controllers. A controller's
 * own exception handlers answer for the endpoint that failed, whose roles were already checked,
 * so the class-level roles do not apply to them.
 */
@Configuration
@EnableGlobalMethodSecurity
public class MethodSecurityConfiguration extends GlobalMethodSecurityConfiguration {

    @Override
    protected MethodSecurityMetadataSource customMethodSecurityMetadataSource() {
        return new Jsr250MethodSecurityMetadataSource() {
            @Override
            public Collection<ConfigAttribute> getAttributes(Method method, Class<?> targetClass) {
                // An empty attribute list means no role check runs for that method. Every other
                // method falls back to the normal JSR-250 lookup of method-level and class-level
                // annotations.
                return method.isAnnotationPresent(ExceptionHandler.class) ? Collections.emptyList()
                        : super.getAttributes(method, targetClass);
            }
        };
    }

    @Override
    protected AccessDecisionManager accessDecisionManager() {
        // With a single voter, AffirmativeBased grants access exactly when that voter grants it.
        return new AffirmativeBased(List.of(new Jsr250Voter()));
    }
}
