/*
 * Clock synchronisation settings: a switch, an interval and a list of server names.
 */
package de.callalor.xmlpipe.rest.settings.timeserver;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the time servers the messenger synchronises its clock with.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the time servers the messenger synchronises its clock with.")
public class TimeServerDto {

    @Schema(description = "Whether the clock is synchronised.")
    private boolean enabled;

    @NotNull
    @Min(1)
    @Schema(description = "Hours between two synchronisations.")
    private Integer syncInterval;

    /**
     * Up to 20 entries, each non-blank. The list may be empty, and it is checked even while
     * enabled is false.
     */
    @NotNull
    @Size(max = 20)
    @Schema(description = "The time servers.")
    private List<@NotBlank String> ntpServers = new ArrayList<>();
}
