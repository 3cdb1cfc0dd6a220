/*
 * Stand-in for the maker's licensing library (de.seldadex.activation), which cannot be had here.
 * This stand-in never creates a ProductLicense, because it accepts no activation and no licence.
 */
package de.seldadex.activation;

import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.Set;

/**
 * What the library read from an activation or licence that it accepted: the licensee, the end of
 * the licence, the grace period, the licensed features and partner limits, and the licence
 * certificate. Only the library creates one.
 */
public final class ProductLicense {

    private final String companyName;
    private final LocalDate validUntil;
    private final long gracePeriodDays;
    private final Set<String> features;
    private final int maxLocalProfiles;
    private final int maxRemoteProfiles;
    private final X509Certificate licenseCert;

    ProductLicense(String companyName, LocalDate validUntil, long gracePeriodDays, Set<String> features,
            int maxLocalProfiles, int maxRemoteProfiles, X509Certificate licenseCert) {
        this.companyName = companyName;
        this.validUntil = validUntil;
        this.gracePeriodDays = gracePeriodDays;
        this.features = Set.copyOf(features);
        this.maxLocalProfiles = maxLocalProfiles;
        this.maxRemoteProfiles = maxRemoteProfiles;
        this.licenseCert = licenseCert;
    }

    public String getCompanyName() {
        return companyName;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    public long getGracePeriodDays() {
        return gracePeriodDays;
    }

    public boolean isFeatureEnabled(String feature) {
        return features.contains(feature);
    }

    public int getMaxLocalProfiles() {
        return maxLocalProfiles;
    }

    public int getMaxRemoteProfiles() {
        return maxRemoteProfiles;
    }

    public X509Certificate getLicenseCert() {
        return licenseCert;
    }
}
