/*
 * A mutable bean with one connector's listen address and port, thread limits, low-resource and
 * idle timings, the services it offers and its TLS keystore settings. Lombok generates the
 * accessors, equals and hashCode.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One server connector.
 */
@Data
public class ServerSettings {

    private String id;
    private String address;
    private int port;
    private int minThreads;
    private int maxThreads;
    private int lowResources;
    private long lowResourcePersistTimeMs;
    private long maxIdleTimeMs;
    private List<String> services = new ArrayList<>();
    private boolean ssl;
    private boolean needClientCert;
    private boolean wantClientCert;
    private String sslKeystore;
    private String trustKeystore;
    private String trustPassword;
    private String sslPassword;
    private String sslKeyPassword;

    /**
     * Appends to the list in place and keeps duplicates.
     */
    public void addService(String service) {
        services.add(service);
    }
}
