/*
 * Provides a single-thread executor, so background jobs run one at a time in submission order. On
 * context close, shutdownNow interrupts a running job and drops the queued ones.
 */
package de.callalor.xmlpipe.rest.configuration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The executor of the REST layer's background jobs, such as the batch resend of failed messages.
 */
@Configuration
public class RestExecutorConfiguration {

    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService restExecutorService() {
        return Executors.newSingleThreadExecutor();
    }
}
