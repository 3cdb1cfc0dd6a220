/*
 * Carries the archive and cleanup settings across the REST layer, and
 * MessengerConfigurationArchiveFactory copies it field by field to and from XpArchiveDto. Lombok's
 * chained setters return this, which lets the factory build it in one expression. Bean Validation
 * checks the plain fields here, and @Valid carries the checks into the two nested cleanup objects.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import java.time.LocalTime;
import java.util.EnumSet;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Holds the archive and cleanup configuration of the messenger.
 */
@Data
@Accessors(chain = true)
@Schema(description = "Holds the archive and cleanup configuration of the messenger.")
public class ArchiveDto {

    @NotBlank
    @Size(max = 1024)
    @TrimmedField
    @Schema(description = "The folder archived messages are written to.")
    private String archiveFolder;

    @NotBlank
    @Size(max = 1024)
    @TrimmedField
    @Schema(description = "The folder failed messages are written to.")
    private String archiveFailedFolder;

    @NotNull
    @Schema(description = "The message parts that are archived.")
    private Set<@NotNull XpMessagePart> messageParts = EnumSet.noneOf(XpMessagePart.class);

    @Schema(description = "Whether the archive is zip compressed.")
    private boolean useZipCompression;

    /**
     * type = "string" makes the schema show the LocalTime as text such as the example, not as an
     * object.
     */
    @NotNull
    @Schema(description = "The time of day the cleanup runs.", example = "02:30:00", type = "string")
    private LocalTime cleanupTime;

    @NotNull
    @Valid
    @Schema(description = "The cleanup of the message log in the database.")
    private CleanupDto databaseCleanup;

    @NotNull
    @Valid
    @Schema(description = "The cleanup of the archive files.")
    private CleanupDto filesystemCleanup;
}
