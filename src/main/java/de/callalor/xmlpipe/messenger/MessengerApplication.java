/*
 * Starts the messenger as a Spring Boot application that scans both the callalor and the seldadex
 * xmlpipe packages. Scheduling is enabled, and Boot's JDBC data source and Hibernate JPA
 * auto-configuration are switched off. It also provides the messenger home folder as a File bean
 * for other components.
 */
package de.callalor.xmlpipe.messenger;

import java.io.File;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the messenger (its JSR-250 method security is set up in MethodSecurityConfiguration). The setting {@code messenger.home} names the folder where the messenger
 * keeps its configuration and data; it is created when missing.
 */
@SpringBootApplication(scanBasePackages = { "de.callalor.xmlpipe", "de.seldadex.xmlpipe" },
        exclude = { DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class })
@EnableScheduling
public class MessengerApplication {

    public static final String HOME_PROPERTY = "messenger.home";

    public static void main(String[] args) {
        SpringApplication.run(MessengerApplication.class, args);
    }

    /**
     * The messenger's home folder, created when missing.
     */
    @Bean
    public File messengerHome(Environment environment) {
        // Without the setting, the home is messenger-home, resolved against the working directory
        // at startup.
        File home = new File(environment.getProperty(HOME_PROPERTY, "messenger-home")).getAbsoluteFile();
        // An existing folder is used as it is. If mkdirs fails, for instance because a file of
        // that name exists, startup fails with IllegalStateException.
        if (!home.isDirectory() && !home.mkdirs()) {
            throw new IllegalStateException("Cannot create the messenger home " + home);
        }
        return home;
    }
}
