/*
 * Switch and age limit, nested twice in ArchiveDto: once for the database log and once for the
 * archive files.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Whether a cleanup deletes old entries, and their maximum age in days.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Whether a cleanup deletes old entries, and their maximum age in days.")
public class CleanupDto {

    @Schema(description = "Whether old entries are deleted.")
    private boolean cleanupEnabled;

    @NotNull
    @Min(1)
    @Schema(description = "Days after which an entry is deleted.")
    private Integer maxAge;
}
