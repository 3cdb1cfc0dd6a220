/*
 * Lists, installs and deletes the listener's client CA certificates, which ListenerConfig stores
 * by alias. Listing reads each stored certificate, parses it into an X509Certificate with
 * CertificateUtility and builds a CertificateDto whose id is the alias. Installing derives the
 * alias from the certificate itself, so a certificate whose alias is already stored replaces that
 * entry. Deleting first checks that the alias exists and throws ResourceNotFoundException
 * otherwise.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.securelistener.administration.certs.Certificate;
import de.callalor.xmlpipe.rest.cpp.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.cpp.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ListenerClientCaCertificateService {

    private static final Logger log = LoggerFactory.getLogger("Messenger." + ListenerClientCaCertificateService.class.getName());
    private final ListenerConfig listenerConfig;
    private final CertificateDtoFactory certificateDtoFactory;
    private final CertificateUtility certificateUtility;

    public ListenerClientCaCertificateService(ListenerConfig listenerConfig, CertificateDtoFactory certificateDtoFactory, CertificateUtility certificateUtility) {
        this.listenerConfig = listenerConfig;
        this.certificateDtoFactory = certificateDtoFactory;
        this.certificateUtility = certificateUtility;
    }

    public List<CertificateDto> getClientCaCertificates() throws ListenerConfigException {
        List<CertificateDto> caCertificates = new ArrayList<>();
        // An exception thrown by listClientCACertificates itself propagates; an alias whose
        // certificate cannot be read or parsed is logged and left out, so a partly unreadable
        // store still yields a list, empty if nothing loads.
        listenerConfig.listClientCACertificates()
                .forEach(caCertificateAlias -> {
                    try {
                        Certificate clientCACertificate = listenerConfig.getClientCACertificate(caCertificateAlias);
                        caCertificates.add(certificateDtoFactory
                                .create(certificateUtility.getX509Certificate(clientCACertificate.getCertificate()))
                                .setId(caCertificateAlias));
                    } catch (ListenerConfigException | CertificateException | NoSuchProviderException | InstallCertException e) {
                        log.error("Could not load client ca certificate with alias: {}. Error: {}", caCertificateAlias, e.getMessage());
                    }
                });
        return caCertificates;
    }

    /**
     * Any GeneralSecurityException or InstallCertException is logged with its stack trace and
     * rethrown unchanged, so the controller's handler can map it to 400.
     */
    @SneakyThrows
    public String installClientCaCertificates(String certificate) throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        try {
            X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
            // The alias is computed before anything is stored; importing the same CA twice yields
            // the same alias, so the second call deletes the first entry and returns the same id.
            String certificateId = certificateUtility.buildAliasForCA(x509Certificate);

            if (certificateAlreadyExists(certificateId)) {
                listenerConfig.deleteClientCACertificate(certificateId);
            }

            // The stored bytes are those of the submitted text, encoded with the platform default
            // charset, not a re-encoding of the parsed certificate.
            listenerConfig.installClientCACertificate(new Certificate(certificate.getBytes()));
            return certificateId;
        } catch (GeneralSecurityException | InstallCertException e ) {
            log.error("Unable to import client ca certificate.", e);
            throw e;
        }
    }

    /**
     * Any exception during the lookup counts as absent; for delete this becomes a 404, and for
     * install the delete step is skipped.
     */
    private boolean certificateAlreadyExists(String certificateAlias) {
        try {
            return (listenerConfig.getClientCACertificate(certificateAlias) != null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteClientCaCertificate(String certificateId) throws ListenerConfigException {
        if (!certificateAlreadyExists(certificateId)) {
            throw new ResourceNotFoundException(String.format("Listener client CA does not exist. [id=%s]", certificateId));
        }
        listenerConfig.deleteClientCACertificate(certificateId);
    }
}
