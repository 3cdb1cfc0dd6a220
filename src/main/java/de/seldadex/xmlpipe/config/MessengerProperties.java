/*
 * Reads a UTF-8 properties file from the messenger home into one Properties object at
 * construction, or writes a starter file with five defaults when none exists. Later lookups only
 * read the in-memory copy, so edits to the file take effect only in a new instance.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * The messenger's plain properties, kept in the file {@value #FILE_NAME} in the messenger home; the
 * file is written with the defaults when missing.
 */
@Component
public class MessengerProperties implements IMessengerProperties {

    public static final String FILE_NAME = "messenger.properties";

    private final Properties properties = new Properties();

    public MessengerProperties(File messengerHome) {
        File file = new File(messengerHome, FILE_NAME);
        try {
            if (file.isFile()) {
                // A UTF-8 reader is used instead of a stream, which would read Latin-1, so other
                // characters in values load as written.
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            } else {
                // These defaults go only into a new file. An existing file that lacks a key gets
                // no value from here, and getProperty then returns the caller's default.
                properties.setProperty("callalor.messenger.rest.hsts", "false");
                properties.setProperty("callalor.messenger.message_monitor.limit", "2000");
                properties.setProperty("callalor.messenger.message_detail.limit", "40");
                properties.setProperty("adapter.connect.retries", "0");
                properties.setProperty("adapter.connect.interval", "1");
                try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.store(writer, "messenger properties");
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read or write " + file, e);
        }
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
