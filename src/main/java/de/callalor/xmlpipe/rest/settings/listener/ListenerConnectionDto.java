/*
 * Settings for connecting to the listener, which ListenerConnectionFactory copies one to one. Only
 * host and the two numeric fields carry validation limits.
 */
package de.callalor.xmlpipe.rest.settings.listener;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the connection to the listener.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the connection to the listener.")
public class ListenerConnectionDto {

    @Schema(description = "Whether the messenger connects to the listener.")
    private boolean enabled;

    @Size(max = 256)
    @TrimmedField
    @Schema(description = "The listener host.")
    private String host;

    /**
     * Accepts 0 to 65535 inclusive, the full range of a TCP port number, so 0 passes validation.
     */
    @Min(0)
    @Max(65535)
    @Schema(description = "The listener port.")
    private int port;

    @Schema(description = "Whether the connection uses SSL.")
    private boolean useSsl;

    /**
     * Accepts 0 to 100. As a primitive int, it stays 0 when the JSON property is absent.
     */
    @Min(0)
    @Max(100)
    @Schema(description = "The number of data connections.")
    private int numberOfDataConnections;
}
