/*
 * A chainable bean describing where messages are archived, which parts are archived, and the two
 * daily cleanups.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

import java.time.LocalTime;
import java.util.EnumSet;
import java.util.Set;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Archive folders, the archived message parts and the daily cleanup of database and archive files.
 */
@Data
@Accessors(chain = true)
public class XpArchiveDto {

    private String archiveFolder;
    private String archiveFailedFolder;
    /**
     * Starts as an empty EnumSet, so no part is archived until parts are added.
     */
    private Set<XpMessagePart> messageParts = EnumSet.noneOf(XpMessagePart.class);
    private boolean useZipCompression;
    /** The time of day the cleanup runs. */
    private LocalTime cleanupTime;
    /**
     * The database and file system cleanups are separate objects and stay null until set.
     */
    private XpCleanupDto databaseCleanup;
    private XpCleanupDto filesystemCleanup;
}
