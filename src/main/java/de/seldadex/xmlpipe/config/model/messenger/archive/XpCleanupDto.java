/*
 * A chainable bean for one cleanup. maxAge is a boxed Integer and may be null.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Whether a cleanup deletes entries, and their maximum age in days.
 */
@Data
@Accessors(chain = true)
public class XpCleanupDto {

    private boolean cleanupEnabled;
    private Integer maxAge;
}
