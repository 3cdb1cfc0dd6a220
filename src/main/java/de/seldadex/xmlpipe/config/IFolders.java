/*
 * Declares the folders other code writes into; in Folders, only the getters create directories,
 * while convertStringToFolder just resolves a path and creates nothing.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;

/**
 * The messenger's working and archive folders; a folder is created when missing.
 */
public interface IFolders {

    File getWorkInboundFolder();

    File getWorkOutboundFolder();

    File getArchiveFolder();

    File getArchiveFailedFolder();

    /**
     * A stored folder string, relative to the messenger home or absolute, as a file.
     */
    File convertStringToFolder(String folder);
}
