/*
 * Serves a single fixed certificate chain and private key to the TLS client handshake under one
 * alias, whatever key types or issuers the server asks for. It offers nothing for the server side.
 */
package de.seldadex.xmlpipe.messenger.transport.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Offers one client certificate chain and its private key for TLS client authentication.
 */
public class SSLKeyManager extends X509ExtendedKeyManager {

    private static final String ALIAS = "client";

    private final X509Certificate[] certificateChain;
    private final PrivateKey privateKey;

    public SSLKeyManager(X509Certificate[] certificateChain, PrivateKey privateKey) {
        // The chain is copied here and again when returned, so neither the caller's array nor
        // later readers can change the stored chain.
        this.certificateChain = certificateChain.clone();
        this.privateKey = privateKey;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[] { ALIAS };
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return ALIAS;
    }

    @Override
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        return ALIAS;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        // Null means no server alias, so this manager cannot authenticate a server socket.
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return ALIAS.equals(alias) ? certificateChain.clone() : null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        // Any alias other than the fixed one gets null.
        return ALIAS.equals(alias) ? privateKey : null;
    }
}
