/*
 * Supplies extra request fields from two JVM system properties.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.IRequestExtensionBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Adds the Java version and operating system the messenger runs on to an activation request.
 */
@Component
public class MessengerRequestExtensionBuilder implements IRequestExtensionBuilder {

    @Override
    public Map<String, String> buildExtensions() {
        // Map.of rejects null values, so an unset property would throw NullPointerException; the
        // returned map is immutable.
        return Map.of("javaVersion", System.getProperty("java.version"), "osName", System.getProperty("os.name"));
    }
}
