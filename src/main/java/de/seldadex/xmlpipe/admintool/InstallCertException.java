/*
 * A checked exception carrying only a message, so callers must handle an unusable certificate
 * explicitly.
 */
package de.seldadex.xmlpipe.admintool;

/**
 * A certificate to install is unusable, e.g. the given text holds no certificate.
 */
public class InstallCertException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallCertException(String message) {
        super(message);
    }
}
