/*
 * Provides a single-thread scheduler, so no two periodic tasks ever run at the same time. On
 * context close, shutdownNow interrupts a running task and cancels the pending ones.
 */
package de.callalor.xmlpipe.rest.configuration;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The scheduler of the REST layer's periodic tasks, such as the purge of the token blacklist.
 */
@Configuration
public class RestScheduledExecutorConfiguration {

    @Bean(destroyMethod = "shutdownNow")
    public ScheduledExecutorService restScheduledExecutorService() {
        return Executors.newSingleThreadScheduledExecutor();
    }
}
