/*
 * Resolves the messenger's folders and runs each through created() on every request, so a caller
 * gets a directory that exists at that moment. Work folders sit at fixed paths below the home;
 * archive folders are read from the settings on each call, so a changed setting applies at once. A
 * failed settings read or folder creation becomes an IllegalStateException.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.springframework.stereotype.Component;

/**
 * The messenger's folders: the work folders in the messenger home and the archive folders the
 * settings name. A folder is created when missing.
 */
@Component
public class Folders implements IFolders {

    private final File messengerHome;
    private final IMessengerConfig messengerConfig;

    public Folders(File messengerHome, IMessengerConfig messengerConfig) {
        this.messengerHome = messengerHome;
        this.messengerConfig = messengerConfig;
    }

    @Override
    public File getWorkInboundFolder() {
        return created(new File(messengerHome, "work/inbound"));
    }

    @Override
    public File getWorkOutboundFolder() {
        return created(new File(messengerHome, "work/outbound"));
    }

    @Override
    public File getArchiveFolder() {
        try {
            return created(convertStringToFolder(messengerConfig.getArchiveFolder()));
        } catch (JAXBException e) {
            // Wrapped unchecked because the IFolders methods declare no checked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File getArchiveFailedFolder() {
        try {
            return created(convertStringToFolder(messengerConfig.getArchiveFailedFolder()));
        } catch (JAXBException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File convertStringToFolder(String folder) {
        File file = new File(folder);
        // With home /opt/m, "archive" gives /opt/m/archive, while "/data/archive" stays as it is.
        return file.isAbsolute() ? file : new File(messengerHome, folder);
    }

    private static File created(File folder) {
        // checked again after mkdirs: another thread may have created it in between
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new IllegalStateException("Cannot create the folder " + folder);
        }
        return folder;
    }
}
