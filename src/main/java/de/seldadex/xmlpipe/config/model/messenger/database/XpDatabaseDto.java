/*
 * Holds the settings for one database connection and its pool: dialect, driver class name, URL,
 * optional credentials, pool bounds, timeout and helper thread count. Each setter stores the value
 * unchanged and returns the same instance, so a caller can chain calls such as new
 * XpDatabaseDto().setUrl(u).setMaxConnections(10). Equality, hashing and the string form all read
 * the same eight fields, so two instances built with the same values compare equal and hash alike.
 */
package de.seldadex.xmlpipe.config.model.messenger.database;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.util.Objects;

import javax.annotation.Nullable;

public class XpDatabaseDto {

    private String dialect;
    private String driverClassname;
    private String url;

    /**
     * May stay null when the database needs no credentials; equals and hashCode go through
     * Objects, so a null here does not throw.
     */
    @Nullable
    private XpAuthenticationDto authenticationDto;

    /**
     * Pool, timeout and thread values are boxed Integers, so an unset value is null rather than 0,
     * and callers must check for null before unboxing.
     */
    private Integer minConnections;
    private Integer maxConnections;
    private Integer connectionTimeout;
    private Integer numberOfHelperThreads;

    public String getDialect() {
        return dialect;
    }

    public XpDatabaseDto setDialect(String dialect) {
        this.dialect = dialect;
        return this;
    }

    public String getDriverClassname() {
        return driverClassname;
    }

    public XpDatabaseDto setDriverClassname(String driverClassname) {
        this.driverClassname = driverClassname;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public XpDatabaseDto setUrl(String url) {
        this.url = url;
        return this;
    }

    public XpAuthenticationDto getAuthenticationDto() {
        return authenticationDto;
    }

    public XpDatabaseDto setAuthenticationDto(XpAuthenticationDto authenticationDto) {
        this.authenticationDto = authenticationDto;
        return this;
    }

    public Integer getMinConnections() {
        return minConnections;
    }

    public XpDatabaseDto setMinConnections(Integer minConnections) {
        this.minConnections = minConnections;
        return this;
    }

    public Integer getMaxConnections() {
        return maxConnections;
    }

    public XpDatabaseDto setMaxConnections(Integer maxConnections) {
        this.maxConnections = maxConnections;
        return this;
    }

    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    public XpDatabaseDto setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public Integer getNumberOfHelperThreads() {
        return numberOfHelperThreads;
    }

    public XpDatabaseDto setNumberOfHelperThreads(Integer numberOfHelperThreads) {
        this.numberOfHelperThreads = numberOfHelperThreads;
        return this;
    }

    /**
     * instanceof returns false for null and accepts subclasses, then each field is compared with
     * Objects.equals, which treats two nulls as equal; for example two DTOs that differ only in
     * maxConnections, 10 against null, are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof XpDatabaseDto))
            return false;
        XpDatabaseDto that = (XpDatabaseDto) o;
        return Objects.equals(dialect, that.dialect) &&
            Objects.equals(driverClassname, that.driverClassname) &&
            Objects.equals(url, that.url) &&
            Objects.equals(authenticationDto, that.authenticationDto) &&
            Objects.equals(minConnections, that.minConnections) &&
            Objects.equals(maxConnections, that.maxConnections) &&
            Objects.equals(connectionTimeout, that.connectionTimeout) &&
            Objects.equals(numberOfHelperThreads, that.numberOfHelperThreads);
    }

    /**
     * Hashes exactly the fields equals compares, which keeps equal instances at equal hash codes;
     * a field added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(dialect, driverClassname, url, authenticationDto, minConnections, maxConnections, connectionTimeout,
            numberOfHelperThreads);
    }

    /**
     * Prints every field, including the nested authentication DTO through its own toString; a null
     * field prints as the text null.
     */
    @Override
    public String toString() {
        return "XpDatabaseDto{" +
            "dialect=" + dialect +
            ", driverClassname='" + driverClassname + '\'' +
            ", url='" + url + '\'' +
            ", authenticationDto=" + authenticationDto +
            ", minConnections=" + minConnections +
            ", maxConnections=" + maxConnections +
            ", connectionTimeout=" + connectionTimeout +
            ", numberOfHelperThreads=" + numberOfHelperThreads +
            '}';
    }
}
