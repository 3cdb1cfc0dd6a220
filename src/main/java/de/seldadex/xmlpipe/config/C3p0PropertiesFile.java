/*
 * On construction, makes sure the pool's properties file exists in the messenger home, writing one
 * with only the helper-thread entry if it does not, and then checks that the class loader resolves
 * that same file. A missing or different class-path resource only logs a warning; a failed write
 * stops construction with UncheckedIOException.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The connection pool's {@value #FILE_NAME} in the messenger home, written with the default helper-thread
 * count when missing. The jar's launcher puts the home on the class path (loader.path in loader.properties),
 * where the pool reads the file and MessengerConfigUpdateManager rewrites it; the home must exist at the start
 * and be given to the launcher as MESSENGER_HOME or -Dmessenger.home.
 */
@Component
public class C3p0PropertiesFile {

    public static final String FILE_NAME = "c3p0.properties";
    static final String HELPER_THREADS = "c3p0.numHelperThreads";
    static final int DEFAULT_HELPER_THREADS = 5;

    private static final Logger LOG = LoggerFactory.getLogger("Messenger." + C3p0PropertiesFile.class.getName());

    private final File file;

    public C3p0PropertiesFile(File messengerHome) {
        file = new File(messengerHome, FILE_NAME);
        // An existing file is left as it is, so values written into it earlier survive a restart.
        if (!file.isFile()) {
            Properties properties = new Properties();
            // Written as c3p0.numHelperThreads=5; even with a null comment, Properties.store still
            // writes a timestamp line first.
            properties.setProperty(HELPER_THREADS, String.valueOf(DEFAULT_HELPER_THREADS));
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write " + file, e);
            }
        }
        URL onClassPath = getClass().getClassLoader().getResource(FILE_NAME);
        if (onClassPath == null) {
            LOG.warn("{} is not on the class path, helper-thread changes are not kept: the home must exist before the "
                    + "start and be given as MESSENGER_HOME or -Dmessenger.home", file);
        } else if (!onClassPath.toString().equals(file.toURI().toString())) {
            LOG.warn("The connection pool reads {}, not {}: give the home as MESSENGER_HOME or -Dmessenger.home",
                    onClassPath, file);
        }
    }

    public File getFile() {
        return file;
    }
}
