/*
 * Maps the archive section both ways between ArchiveDto and XpArchiveDto, copying each field one
 * to one. The two nested cleanup objects go to private overloads of create and parse. The
 * message-part set is copied into a new EnumSet in each direction, so the two objects hold
 * separate sets. Nothing is checked or defaulted, so the input, its part set and both cleanup
 * objects must be non-null.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import java.util.EnumSet;

import org.springframework.stereotype.Component;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;

/**
 * Converts the archive section.
 */
@Component
public class MessengerConfigurationArchiveFactory implements IDtoFactory<ArchiveDto, XpArchiveDto> {

    @Override
    public ArchiveDto create(XpArchiveDto valueObject) {
        return new ArchiveDto()
                .setArchiveFolder(valueObject.getArchiveFolder())
                .setArchiveFailedFolder(valueObject.getArchiveFailedFolder())
                .setMessageParts(copy(valueObject.getMessageParts()))
                .setUseZipCompression(valueObject.isUseZipCompression())
                .setCleanupTime(valueObject.getCleanupTime())
                .setDatabaseCleanup(create(valueObject.getDatabaseCleanup()))
                .setFilesystemCleanup(create(valueObject.getFilesystemCleanup()));
    }

    @Override
    public XpArchiveDto parse(ArchiveDto dto) {
        return new XpArchiveDto()
                .setArchiveFolder(dto.getArchiveFolder())
                .setArchiveFailedFolder(dto.getArchiveFailedFolder())
                .setMessageParts(copy(dto.getMessageParts()))
                .setUseZipCompression(dto.isUseZipCompression())
                .setCleanupTime(dto.getCleanupTime())
                .setDatabaseCleanup(parse(dto.getDatabaseCleanup()))
                .setFilesystemCleanup(parse(dto.getFilesystemCleanup()));
    }

    /**
     * EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not itself an
     * EnumSet, because it cannot learn the element type, so the empty case builds noneOf instead.
     * Example: an empty HashSet gives noneOf, and a set of two parts gives a new EnumSet of those
     * two.
     */
    private static EnumSet<XpMessagePart> copy(java.util.Set<XpMessagePart> parts) {
        return parts.isEmpty() ? EnumSet.noneOf(XpMessagePart.class) : EnumSet.copyOf(parts);
    }

    private static CleanupDto create(XpCleanupDto cleanup) {
        return new CleanupDto().setCleanupEnabled(cleanup.isCleanupEnabled()).setMaxAge(cleanup.getMaxAge());
    }

    /**
     * maxAge is passed through unchanged, including a null value.
     */
    private static XpCleanupDto parse(CleanupDto cleanup) {
        return new XpCleanupDto().setCleanupEnabled(cleanup.isCleanupEnabled()).setMaxAge(cleanup.getMaxAge());
    }
}
