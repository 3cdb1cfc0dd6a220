/*
 * Holds the messenger's server settings as one JAXB-mapped object stored in an XML file in the
 * messenger home. load either reads that file or builds defaults and writes them at once, and in
 * both cases it remembers the file so a later save writes back to the same place. The connector
 * list is read, replaced and saved only through synchronized methods, so a save does not run
 * alongside a connector update on the same object. The other settings use plain Lombok accessors.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The server settings, kept in the XML file {@value #FILE_NAME} in the messenger home. The file is
 * written with the defaults when missing; {@link #save()} writes the current settings.
 */
@XmlRootElement(name = "serverConfig")
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class ServerConfigBean implements IServerConfigBean {

    public static final String FILE_NAME = "server-config.xml";

    /**
     * Transient, so the path is not written into the XML. Only load sets it, and save needs it.
     */
    @XmlTransient
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private File file;

    /**
     * Each connector is one connector element, and callers see the list only as a map by id
     * through getConnectors.
     */
    @XmlElement(name = "connector")
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private List<ServerSettings> connectors = new ArrayList<>();

    private String messengerLogLevel;

    /**
     * Accessors are written by hand so that the interface's getJDBCLogLevel and setJDBCLogLevel
     * names are used instead of Lombok's.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private String jdbcLogLevel;

    private int userPasswordValidity;
    private int maxFailedLoginAttempts;
    private int userAccountLockDuration;

    /**
     * Reads the server settings of the given messenger home, or writes the defaults when it has none
     * yet.
     */
    public static ServerConfigBean load(File home) throws JAXBException {
        File file = new File(home, FILE_NAME);
        if (file.isFile()) {
            // The file field is set after unmarshalling because it is not part of the XML.
            ServerConfigBean config = XmlStore.read(file, ServerConfigBean.class);
            config.file = file;
            return config;
        }
        // Defaults are messenger log level INFO, JDBC log level WARN, password validity 90, five
        // failed login attempts and a lock duration of 30.
        ServerConfigBean config = new ServerConfigBean();
        config.file = file;
        config.messengerLogLevel = "INFO";
        config.jdbcLogLevel = "WARN";
        config.userPasswordValidity = 90;
        config.maxFailedLoginAttempts = 5;
        config.userAccountLockDuration = 30;
        // Written at once so the next start reads the file instead of creating it again. A write
        // failure propagates as JAXBException.
        config.save();
        return config;
    }

    @Override
    public synchronized Map<String, ServerSettings> getConnectors() {
        // Built fresh on each call, in list order. Connectors with the same id collapse to the
        // last one, so ids a, b, a give two entries with the second a. The ServerSettings objects
        // are shared, not copied.
        Map<String, ServerSettings> byId = new LinkedHashMap<>();
        connectors.forEach(connector -> byId.put(connector.getId(), connector));
        return byId;
    }

    @Override
    public synchronized void setConnectors(List<ServerSettings> connectors) {
        // Copies the list so later changes by the caller do not alter the stored connectors. The
        // elements themselves are not copied.
        this.connectors = new ArrayList<>(connectors);
    }

    @Override
    public String getJDBCLogLevel() {
        return jdbcLogLevel;
    }

    @Override
    public void setJDBCLogLevel(String logLevel) {
        jdbcLogLevel = logLevel;
    }

    @Override
    public synchronized void save() throws JAXBException {
        // Synchronized with the connector methods so the list is not replaced while it is being
        // marshalled.
        XmlStore.write(file, this);
    }
}
