/*
 * Holds the parsed adapter configuration in memory, together with the file's modification time at
 * the last read or save. Every access goes through current(), which rereads the file as soon as
 * that time differs; a reread replaces all entry objects and drops unsaved changes. Public methods
 * synchronize on this object, and HotFolderCfg calls back into entry() and save().
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.stereotype.Component;

/**
 * The hot folders of the adapter configuration, the XML file {@value #FILE_NAME} in the messenger
 * home (read and written with JAXB; missing means no hot folders). Changes stay in memory until
 * {@link #save()} or {@link HotFolderCfg#save()}; a file changed on disk since it was read is read
 * again on the next access.
 */
@Component
public class HotFolderConfiguration {

    public static final String FILE_NAME = "adapter-config.xml";

    private final File file;
    private final JAXBContext context;
    private AdapterConfiguration configuration;
    /**
     * 0 when there was no file, which is also what lastModified returns while the file stays
     * missing, so no reread follows.
     */
    private long readModified;

    public HotFolderConfiguration(File messengerHome) throws JAXBException {
        this.file = new File(messengerHome, FILE_NAME);
        this.context = JAXBContext.newInstance(AdapterConfiguration.class);
        read();
    }

    private void read() throws JAXBException {
        // A missing file, or a path that is not a regular file, yields an empty configuration
        // instead of an error.
        configuration = file.isFile() ? (AdapterConfiguration) context.createUnmarshaller().unmarshal(file)
                : new AdapterConfiguration();
        readModified = file.lastModified();
    }

    private AdapterConfiguration current() throws JAXBException {
        // Compares with != rather than >, so a file replaced by an older copy is read again as
        // well.
        if (file.lastModified() != readModified) {
            read();
        }
        return configuration;
    }

    public synchronized List<String> getHotFolderIDs() throws JAXBException {
        return current().getHotFolderAdapters().stream().map(HotFolderAdapter::getAdapterID).collect(Collectors.toList());
    }

    /** The hot folder with this adapter id, or null. */
    public synchronized HotFolderCfg getHotFolder(String adapterId) throws JAXBException {
        // The returned object keeps only the id, so it follows later changes and fails once the
        // entry is removed.
        return find(adapterId) == null ? null : new HotFolderCfg(this, adapterId);
    }

    /** Adds an empty hot folder with this adapter id, unless there is one. */
    public synchronized void addHotFolder(String adapterId) throws JAXBException {
        if (find(adapterId) == null) {
            HotFolderAdapter entry = new HotFolderAdapter();
            entry.setAdapterID(adapterId);
            current().getHotFolderAdapters().add(entry);
        }
    }

    public synchronized void removeHotFolder(String adapterId) throws JAXBException {
        current().getHotFolderAdapters().removeIf(entry -> adapterId.equals(entry.getAdapterID()));
    }

    /** Writes the configuration into its file. */
    public synchronized void save() throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(current(), file);
        // Taken after writing, so the file just written does not count as changed on disk and is
        // not read back.
        readModified = file.lastModified();
    }

    synchronized HotFolderAdapter entry(String adapterId) throws JAXBException {
        HotFolderAdapter entry = find(adapterId);
        if (entry == null) {
            throw new IllegalStateException("The hot folder " + adapterId + " is no longer configured");
        }
        return entry;
    }

    private HotFolderAdapter find(String adapterId) throws JAXBException {
        // Entries without an adapter id never match, so a null id finds nothing; with duplicate
        // ids the first in file order wins.
        return current().getHotFolderAdapters().stream()
                .filter(entry -> entry.getAdapterID() != null && entry.getAdapterID().equals(adapterId))
                .findFirst().orElse(null);
    }
}
