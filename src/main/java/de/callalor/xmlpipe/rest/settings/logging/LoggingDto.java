/*
 * Logging settings of the messenger as the REST API exchanges them. The two log levels use the
 * XpLogLevel type directly, so the factory needs no conversion.
 */
package de.callalor.xmlpipe.rest.settings.logging;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import de.seldadex.xmlpipe.config.model.messenger.logging.XpLogLevel;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the logging configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the logging configuration of the messenger.")
public class LoggingDto {

    @NotNull
    @Schema(description = "The log level of the database access.")
    private XpLogLevel jdbcLogLevel;

    @NotNull
    @Schema(description = "The log level of the messenger.")
    private XpLogLevel messengerLogLevel;

    /**
     * Primitive, so it reads as false when absent from the JSON.
     */
    @Schema(description = "Whether the message log in the database keeps only errors.")
    private boolean logOnlyErrorsInDb;

    @NotNull
    @Min(1)
    @Schema(description = "Days successful events are kept.")
    private Integer okEventAge;
}
