/*
 * Presents one configured hot folder as an internal adapter and asks its HotFolderCfg each time a
 * capability is queried, so edits to the configuration apply without a new object. When a read
 * fails, each capability falls back to a fixed answer instead of throwing.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;

import java.io.File;

import javax.xml.bind.JAXBException;

/**
 * A hot folder as an internal adapter: messages for it are written into its inbox. Its
 * capabilities are read from its current settings.
 */
public class HotFolderAdapterInfo extends AdapterInfo {

    private final HotFolderCfg hotFolder;
    private final File messengerHome;

    public HotFolderAdapterInfo(String id, HotFolderCfg hotFolder, File messengerHome) {
        super(id, INTERNAL);
        this.hotFolder = hotFolder;
        this.messengerHome = messengerHome;
    }

    public HotFolderCfg getHotFolder() {
        return hotFolder;
    }

    /** A folder setting of the hot folder; a relative one lies in the messenger home. */
    public File folder(String setting) {
        // With home /opt/m, "in" gives /opt/m/in, while "/data/in" stays as it is.
        File folder = new File(setting);
        return folder.isAbsolute() ? folder : new File(messengerHome, setting);
    }

    @Override
    public boolean supportsAttachments() {
        try {
            // A removed entry makes the lookup throw IllegalStateException; that and a failed read
            // both answer false here.
            return hotFolder.getSupportsAttachments();
        } catch (JAXBException | RuntimeException e) {
            return false;
        }
    }

    /** Acknowledgements go into the XML acknowledgement folder when that is enabled. */
    @Override
    public boolean supportsAcknowledgements() {
        try {
            return hotFolder.isERPAcknowledgementEnabled();
        } catch (JAXBException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public int getMaximumThreads() {
        try {
            // A failed read gives one receiving thread, the same value the configuration uses when
            // the element is missing.
            return hotFolder.getNumberOfReceivingThreads();
        } catch (JAXBException | RuntimeException e) {
            return 1;
        }
    }
}
