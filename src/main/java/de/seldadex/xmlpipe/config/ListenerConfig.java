/*
 * Manages a PKCS12 truststore file of client-CA certificates. Each public method reads the file
 * afresh, queries or changes the store in memory, and the write methods save it back. All public
 * methods are synchronized on the instance, so one load-modify-save cycle is not interleaved with
 * another in this process. A missing file counts as an empty store, and the first install creates
 * both the folder and the file. Keystore and I/O failures are rethrown as ListenerConfigException.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The listener's configuration kept by the messenger: the client-CA certificates that the
 * listener accepts for client certificates. They are kept in a PKCS#12 truststore in the
 * messenger home ({@value #TRUSTSTORE_PATH}, password {@value #TRUSTSTORE_PASSWORD}), which the
 * listener reads.
 */
@Component
public class ListenerConfig {

    public static final String TRUSTSTORE_PATH = "listener/client-ca-truststore.p12";
    public static final String TRUSTSTORE_PASSWORD = "changeit";
    private static final String TRUSTSTORE_TYPE = "PKCS12";

    /**
     * The logger name is prefixed with "Messenger." so its output falls under that logger
     * hierarchy.
     */
    private static final Logger log = LoggerFactory.getLogger("Messenger." + ListenerConfig.class.getName());

    /**
     * Resolved against the messenger home once; the file itself may not exist yet.
     */
    private final File truststoreFile;
    private final CertificateUtility certificateUtility;

    public ListenerConfig(File messengerHome, CertificateUtility certificateUtility) {
        this.truststoreFile = new File(messengerHome, TRUSTSTORE_PATH);
        this.certificateUtility = certificateUtility;
    }

    /**
     * The aliases of all client-CA certificates.
     */
    public synchronized List<String> listClientCACertificates() throws ListenerConfigException {
        KeyStore truststore = load();
        try {
            List<String> aliases = new ArrayList<>();
            // Only certificate entries are listed; any key entry in the file is skipped.
            for (String alias : Collections.list(truststore.aliases())) {
                if (truststore.isCertificateEntry(alias)) {
                    aliases.add(alias);
                }
            }
            return aliases;
        } catch (GeneralSecurityException e) {
            throw new ListenerConfigException("Could not read the listener's client CA certificates.", e);
        }
    }

    /**
     * The client-CA certificate stored under the alias (DER), or null if there is none.
     */
    public synchronized Certificate getClientCACertificate(String alias) throws ListenerConfigException {
        KeyStore truststore = load();
        try {
            // A key entry and an unknown alias both give null rather than an error.
            java.security.cert.Certificate certificate = truststore.isCertificateEntry(alias) ? truststore.getCertificate(alias) : null;
            return certificate == null ? null : new Certificate(certificate.getEncoded());
        } catch (GeneralSecurityException e) {
            throw new ListenerConfigException("Could not read the listener's client CA certificate " + alias + ".", e);
        }
    }

    /**
     * Stores the certificate under the alias {@link CertificateUtility#buildAliasForCA} gives it;
     * an entry already under that alias is replaced.
     */
    public synchronized void installClientCACertificate(Certificate certificate) throws ListenerConfigException {
        X509Certificate x509Certificate;
        try {
            // The bytes are parsed first, so input that is not a certificate fails before the
            // truststore is read or written.
            x509Certificate = certificateUtility.getX509Certificate(certificate.getCertificate());
        } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
            throw new ListenerConfigException("Not a certificate: " + e.getMessage(), e);
        }
        // The alias comes from the certificate itself, not from the caller.
        String alias = certificateUtility.buildAliasForCA(x509Certificate);
        KeyStore truststore = load();
        try {
            truststore.setCertificateEntry(alias, x509Certificate);
        } catch (GeneralSecurityException e) {
            throw new ListenerConfigException("Could not add the listener's client CA certificate " + alias + ".", e);
        }
        // The change reaches the file only here; a failure on an earlier step leaves the file as
        // it was.
        save(truststore);
        log.info("Installed the listener client CA certificate {} ({}).", alias, x509Certificate.getSubjectX500Principal());
    }

    public synchronized void deleteClientCACertificate(String alias) throws ListenerConfigException {
        KeyStore truststore = load();
        try {
            truststore.deleteEntry(alias);
        } catch (GeneralSecurityException e) {
            throw new ListenerConfigException("Could not delete the listener's client CA certificate " + alias + ".", e);
        }
        // The file is rewritten after every delete call that does not throw.
        save(truststore);
        log.info("Deleted the listener client CA certificate {}.", alias);
    }

    /**
     * Builds a fresh store on every call, so nothing is held between calls and changes made to the
     * file by others are seen the next time.
     */
    private KeyStore load() throws ListenerConfigException {
        try {
            KeyStore truststore = KeyStore.getInstance(TRUSTSTORE_TYPE);
            if (truststoreFile.isFile()) {
                try (InputStream in = new FileInputStream(truststoreFile)) {
                    truststore.load(in, TRUSTSTORE_PASSWORD.toCharArray());
                }
            } else {
                // Loading with a null stream creates an empty store, and no password is needed for
                // that.
                truststore.load(null, null);
            }
            return truststore;
        } catch (GeneralSecurityException | IOException e) {
            throw new ListenerConfigException("Could not read the listener's client CA truststore " + truststoreFile + ".", e);
        }
    }

    private void save(KeyStore truststore) throws ListenerConfigException {
        File folder = truststoreFile.getParentFile();
        try {
            // Creates the listener folder on the first write. A false from mkdirs, with the folder
            // still absent, becomes an IOException so it is reported like any other write failure.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create the folder " + folder);
            }
            // Opening the stream replaces the whole file with the store's current content.
            try (OutputStream out = new FileOutputStream(truststoreFile)) {
                truststore.store(out, TRUSTSTORE_PASSWORD.toCharArray());
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new ListenerConfigException("Could not write the listener's client CA truststore " + truststoreFile + ".", e);
        }
    }
}
