/*
 * Carries the database connection settings exchanged through the REST settings API, with Bean
 * Validation annotations fixing each field's allowed values and Swagger annotations describing
 * them. Fields are plain mutable state set through chained setters that return this, so a whole
 * instance can be built in one expression. Validation is not performed here; it runs when a
 * validator processes the object, cascading into the nested authentication object and applying the
 * class-level @MinMaxConnectionsConstraint alongside the per-field limits. Equality, hashing and
 * the string form all cover the same eight fields.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the database configuration of the messenger.
 */
@Validated
@MinMaxConnectionsConstraint
@Schema(description = "Holds the database configuration of the messenger.")
public class DatabaseDto
{
    @NotNull
    @DatabaseDialectConstraint
    @Schema(description = "The database type.")
    @TrimmedField
    private String dialect;

    @NotBlank
    @Size(max = 256)
    @Schema(description = "The JDBC driver, which should be used for the database connections.")
    @TrimmedField
    private String driverClassname;

    @NotBlank
    @Size(max = 1024)
    @Schema(description = "The URL to connect to your database. The format for the URL depends on the used database driver.",
            example = "jdbc:hsqldb:hsql://your-database-host:123/database-name")
    @TrimmedField
    private String url;

    @Valid
    @Schema(description = "The authentication information for the database connection if login isn't done via other "
                          + "mechanisms (e.g. kerberos, Integrated Windows Authentication)")
    private AuthenticationDto authenticationDto;

    @NotNull
    @Min(2)
    @Max(50)
    @Schema(description = "The minimum number of connections to the database. The Messenger will instantly establish this many "
                          + "connections when it is started and keep them open as long as the Messenger is running.")
    private Integer minConnections;

    @NotNull
    @Min(2)
    @Max(50)
    @Schema(description = "The maximum number of connections to the database. The Messenger will open connections on demand up "
                          + "to this number.")
    private Integer maxConnections;

    /**
     * Measured in seconds, so the allowed range runs from one minute (60) to one hour (3600).
     */
    @NotNull
    @Min(60)
    @Max(3600)
    @Schema(description = "Timeout in seconds after which an unused database connection is terminated.")
    private Integer connectionTimeout;

    /**
     * The accepted range is 5 to 30 inclusive; for example, 4 or 31 is reported as a violation.
     */
    @NotNull
    @Min(5)
    @Max(30)
    @Schema(description = "Number of helper threads to be used. Slow JDBC operations are generally performed by helper threads "
                          + "that do not hold contended locks. Distributing these operations across multiple threads can "
                          + "significantly improve performance by allowing multiple operations to run simultaneously.")
    private Integer numberOfHelperThreads;



    public String getDialect()
    {
        return dialect;
    }

    /**
     * Setters store the value exactly as given and return this; no validation or trimming happens
     * at this point.
     */
    public DatabaseDto setDialect(String dialect)
    {
        this.dialect = dialect;
        return this;
    }

    public String getDriverClassname()
    {
        return driverClassname;
    }

    public DatabaseDto setDriverClassname(String driverClassname)
    {
        this.driverClassname = driverClassname;
        return this;
    }

    public String getUrl()
    {
        return url;
    }

    public DatabaseDto setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public AuthenticationDto getAuthenticationDto()
    {
        return authenticationDto;
    }

    public DatabaseDto setAuthenticationDto(AuthenticationDto authenticationDto)
    {
        this.authenticationDto = authenticationDto;
        return this;
    }

    public Integer getMinConnections()
    {
        return minConnections;
    }

    public DatabaseDto setMinConnections(Integer minConnections)
    {
        this.minConnections = minConnections;
        return this;
    }

    public Integer getMaxConnections()
    {
        return maxConnections;
    }

    public DatabaseDto setMaxConnections(Integer maxConnections)
    {
        this.maxConnections = maxConnections;
        return this;
    }

    public Integer getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public DatabaseDto setConnectionTimeout(Integer connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public Integer getNumberOfHelperThreads()
    {
        return numberOfHelperThreads;
    }

    public DatabaseDto setNumberOfHelperThreads(Integer numberOfHelperThreads)
    {
        this.numberOfHelperThreads = numberOfHelperThreads;
        return this;
    }

    /**
     * Uses instanceof rather than a class comparison, so an instance of a subclass can compare
     * equal to a DatabaseDto when all eight fields match; Objects.equals makes two null fields
     * count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof DatabaseDto))
        {
            return false;
        }
        DatabaseDto that = (DatabaseDto) o;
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
     * Hashes exactly the fields compared in equals, which keeps the hash codes of equal objects
     * equal.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(dialect, driverClassname, url, authenticationDto, minConnections, maxConnections, connectionTimeout,
                            numberOfHelperThreads);
    }

    /**
     * Prints every field, including the url and the nested authentication object's own string
     * form; string fields are wrapped in single quotes, so a null url appears as 'null'.
     */
    @Override
    public String toString()
    {
        return "DatabaseDto{" + "dialect=" + dialect + ", driverClassname='" + driverClassname + '\'' + ", url='" + url + '\''
               + ", authenticationDto=" + authenticationDto + ", minConnections=" + minConnections + ", maxConnections="
               + maxConnections + ", connectionTimeout=" + connectionTimeout + ", numberOfHelperThreads=" + numberOfHelperThreads
               + '}';
    }
}
