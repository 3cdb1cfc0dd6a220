/*
 * Loads a PKCS12 keystore from the messenger home once, when the bean is built, and hands the same
 * XpKeystore wrapper to every caller. When no file exists it first creates an empty store and
 * writes it.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.springframework.stereotype.Component;

/**
 * The messenger's keystore, kept in the file {@value #FILE_NAME} in the messenger home; an empty
 * keystore is written when the file is missing.
 */
@Component
public class KeystoreBean implements IKeystoreBean {

    public static final String FILE_NAME = "keystore.p12";

    /** The keystore holds only public CA certificates; like the JDK's cacerts its password guards only integrity. */
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final XpKeystore keystore;

    /**
     * Any I/O or keystore failure propagates, so the bean is never built around a file that could
     * not be read or written.
     */
    public KeystoreBean(File messengerHome) throws IOException, GeneralSecurityException {
        File file = new File(messengerHome, FILE_NAME);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                keyStore.load(in, PASSWORD);
            }
        } else {
            // A null stream sets up a new empty store. Storing it at once means the next start
            // reads this file instead of creating another.
            keyStore.load(null, PASSWORD);
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                keyStore.store(out, PASSWORD);
            }
        }
        this.keystore = new XpKeystore(keyStore);
    }

    @Override
    public XpKeystore getKeystore() {
        return keystore;
    }
}
