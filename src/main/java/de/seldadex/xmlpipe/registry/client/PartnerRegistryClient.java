package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.header.DepthHeader;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;
import org.apache.jackrabbit.webdav.property.PropfindInfo;
import org.apache.jackrabbit.webdav.property.ProppatchInfo;
import org.apache.jackrabbit.webdav.xml.DomUtil;
import org.apache.jackrabbit.webdav.xml.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * HTTP client for interaction with the partner registry.
 */
public class PartnerRegistryClient {
    private static final String AUTHORIZATION_ERROR = "Authorization error. ";

    /** The namespace for dav properties. */
    public static final String NAMESPACE_DAV = "DAV:";
    /** The property displayName will be saved in the DAV: namespace. */
    public static final String PROPERTY_DISPLAYNAME = "displayname";

    /** The namespace for the extended properties. */
    public static final String NAMESPACE_XP = "XP:";
    /** The property useragent property in the NAMESPACE_XP namespace. */
    public static final String PROPERTY_XP_USERAGENT = "useragent";

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.PartnerRegistryClient");
    /**
     * HTTP dates have English day and month names. The
     * zone text is read but LocalDateTime drops it, and uploadLocalPartner treats the result as
     * UTC.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

    private final RegistryHttpClient _registryHttpClient;
    private IMessengerConfig messengerConfig;


    public PartnerRegistryClient(RegistryHttpClient registryHttpClient, IMessengerConfig messengerConfig) {
        _registryHttpClient = registryHttpClient;
        this.messengerConfig = messengerConfig;
    }

    /**
     * Encodes the path for URL.
     * 
     * @param path
     *            path of the file
     * @return string with encoded path
     */
    private String getURLEncodedPath(String path) {
        StringBuilder result = new StringBuilder();
        // Each segment is encoded on its own so "/" stays a separator. URLEncoder does form
        // encoding, so "a b/c.xml" becomes "a+b/c.xml". split drops trailing empty strings, so
        // "dir/" becomes "dir". A leading "/" keeps an empty first segment, so the result starts
        // with "/".
        String[] elements = path.split("/");

        for (int i = 0; i < elements.length; i++) {
            String element = elements[i];
            if (i > 0) {
                result.append("/");
            }
            try {
                result.append(URLEncoder.encode(element, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // This will not happen, because "UTF-8" is always supported by Java.
            }
        }
        return result.toString();
    }

    /**
     * Generates the full URL.
     * 
     * @param url
     *            URL to the registry server.
     * @param filePath
     *            path of the file.
     * @return string with full URL.
     */
    private String getFullURL(URL url, String filePath) {
        String prefixURL = url.toString();
        if (!prefixURL.endsWith("/")) {
            prefixURL = prefixURL + "/";
        }
        return prefixURL + getURLEncodedPath(filePath);
    }

    /**
     * Saves the file with a given local path to the registry with the given remote path.
     * 
     * @param file
     *            file to be saved.
     * @param filePath
     *            path of the file.
     * @throws IOException
     *             if an I/O error occurs
     * @throws RegistryException
     *             if the upload or its authorization fails
     */
    public void uploadFile(File file, String filePath) throws IOException, RegistryException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
        WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())));
        // Authorization must be checked first, because an authorization failure is also flagged as
        // failed. Swapping the checks would replace the authorization message with the generic
        // one.
        if (response.isAuthorizationFailed()) {
            throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
        } else if (response.isFailed()) {
            throw new RegistryException(-1, "Could not upload file. " + response.getResponseText());
        }
    }

    /**
     * Downloads the file with the given remote path from the registry into the given local file.
     * 
     * @param tempFile
     *            temp file that will be used for saving the downloaded file.
     * @param filePath
     *            path of the file on the server.
     * @return File tempFile with downloaded content.
     * @throws IOException
     *             If an I/O error occurs.
     * @throws RegistryException
     *             in case of TLS problems or if the download fails
     */
    public File downloadFile(File tempFile, String filePath) throws IOException, RegistryException {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
            WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.GET());
            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            } else if (response.isFailed()) {
                throw new RegistryException(-1, "Could not download file. " + response.getResponseText());
            }

            // Replaces any existing content of tempFile with the response body.
            Files.write(tempFile.toPath(), response.getResponseMessage());
            return tempFile;
        } catch (SSLException e) {
            throw new RegistryException(-1, "Communication error. " + e.toString());
        } catch (final IOException ioe) {
            LOG.error("Failed to download File from Partner-Registry. " + ioe.getMessage());
            throw ioe;
        }
    }

    /**
     * Deletes the file with a given remote path to the registry.
     *
     * @param filePath
     *            path of the file on the server.
     * @throws RegistryException
     *             if the deletion or its authorization fails
     * @throws IOException
     *             If an I/O error occurs.
     */
    public void deleteFile(String filePath) throws RegistryException, IOException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
        WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.DELETE());
        if (response.isAuthorizationFailed()) {
            throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
        } else if (response.isFailed()) {
            throw new RegistryException(-1, "Could not delete file. " + response.getResponseText());
        }
    }

    /**
     * Changes a value of the property or creates the property in case if no property exist yet.
     * 
     * @param filePath
     *            Path of the file on the server.
     * @param nameSpace
     *            Name of the webdav property namespace.
     * @param property
     *            Name of the property that will be changed or created.
     * @param value
     *            New value of the property.
     * @throws IOException
     *             If an I/O error occurs.
     * @throws RegistryException
     *             If an HTTP error occurs.
     */
    public void changeProperty(String filePath, final String nameSpace, final String property, String value) throws IOException, RegistryException {
        changeProperty(filePath, Namespace.getNamespace(nameSpace), property, value);
    }

    /**
     * Changes a value of the property or creates the property in case if no property exist yet.
     * 
     * @param filePath
     *            Path of the file on the server.
     * @param namespace
     *            The webdav property namespace.
     * @param property
     *            Name of the property that will be changed or created.
     * @param value
     *            New value of the property.
     * @throws IOException
     *             If an I/O error occurs.
     * @throws RegistryException
     *             If an HTTP error occurs.
     */
    public void changeProperty(String filePath, Namespace namespace, final String property, String value) throws IOException, RegistryException {
        try (ByteArrayOutputStream xml = new ByteArrayOutputStream()) {
            DavPropertySet newProps = new DavPropertySet();
            // The remove set stays empty, so this PROPPATCH only sets a value and never removes
            // one.
            DavPropertyNameSet removeProperties = new DavPropertyNameSet();

            DavProperty<String> davProp = new DefaultDavProperty<>(property, value, namespace);
            newProps.add(davProp);

            Document doc = DomUtil.createDocument();
            doc.appendChild((new ProppatchInfo(newProps, removeProperties).toXml(doc)));
            DomUtil.transformDocument(doc, xml);

            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
            WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.method("PROPPATCH", HttpRequest.BodyPublishers.ofByteArray(xml.toByteArray())));
            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            } else if (response.isFailed()) {
                throw new RegistryException(-1, "Could not change a WebDAV property. " + response.getResponseText());
            }
        } catch (ParserConfigurationException | TransformerException | SAXException e) {
            // XML build and serialize failures escape as unchecked exceptions, not
            // RegistryException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Requests properties for the specified file.
     * 
     * @param filePath
     *            file.
     * @return DavPropertySet Set of properties related to the file.
     * @throws IOException
     *             If an I/O error occurs.
     * @throws RegistryException
     *             If an HTTP error occurs.
     */
    private DavPropertySet getAllProperties(String filePath) throws IOException, RegistryException {
        try (ByteArrayOutputStream xml = new ByteArrayOutputStream()) {
            DepthHeader dh = new DepthHeader(DavConstants.DEPTH_INFINITY);
            PropfindInfo info = new PropfindInfo(DavConstants.PROPFIND_ALL_PROP, new DavPropertyNameSet());
            Document doc = DomUtil.createDocument();
            doc.appendChild(info.toXml(doc));
            DomUtil.transformDocument(doc, xml);
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
            builder.setHeader(dh.getHeaderName(), dh.getHeaderValue());
            WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.method("PROPFIND", HttpRequest.BodyPublishers.ofByteArray(xml.toByteArray())));

            if (response.isAuthorizationFailed()) {
                throw new RegistryException(-1, AUTHORIZATION_ERROR + response.getResponseText());
            } else if (response.isFailed()) {
                throw new RegistryException(-1, "Could not read the WebDAV properties. " + response.getResponseText());
            }

            try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getResponseMessage())) {
                Document document = DomUtil.parseDocument(byteArrayInputStream);
                // Only the first response of the multistatus is used, and only its properties
                // reported with status 200. A property the server omits is simply absent from the
                // returned set.
                return MultiStatus.createFromXml(document.getDocumentElement()).getResponses()[0].getProperties(200);
            }
        } catch (ParserConfigurationException | TransformerException | SAXException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks, if registry related configuration settings are available.
     * 
     * @return <code>true</code> if registry related configuration settings could be found and therefore could be used for registry communication
     */
    public boolean isRegistryEnabled() {
        try {
            // Only checks that URL, username and password are configured; no request is sent. Any
            // missing or unreadable setting yields false.
            _registryHttpClient.checkRegistrySettings();
            return true;
        } catch (RegistryException e) {
            return false;
        }
    }

    /**
     * Requests the last modified timestamp from properties of the specified file.
     * 
     * @param filePath
     *            full path of the file.
     * @return Timestamp of the last modification.
     * @throws IOException
     *             If an I/O error occurs.
     * @throws RegistryException
     *             If an HTTP error occurs.
     */
    public LocalDateTime getLastModified(String filePath) throws RegistryException, IOException {
        DavPropertySet props = getAllProperties(filePath);
        @SuppressWarnings("unchecked")
        DavProperty<String> lastModified = (DavProperty<String>) props.get(DavPropertyName.GETLASTMODIFIED);
        // If getlastmodified is absent, get returns null and this line throws
        // NullPointerException. That is wrapped as RegistryException in uploadLocalPartner.
        return LocalDateTime.parse(lastModified.getValue(), formatter);
    }

    /**
     * @param profile
     *            to upload
     * @throws RegistryException
     *             if anything goes wrong, see Exception message
     */
    public void uploadLocalPartner(ICppPartner profile) throws RegistryException {
        try {
            // The remote path is always derived from the registry username and local id: user "u1"
            // and id "p7" give "u1/p7.xml".
            String remoteFile = messengerConfig.getRegistryUsername() + "/" + profile.getLocalId() + ".xml";

            // The stored path is overwritten whenever it differs from the derived one, so an older
            // remote path is never reused.
            if (profile.getRemoteFile() == null || profile.getRemoteFile().trim().length() == 0 || !profile.getRemoteFile().equals(remoteFile)) {
                profile.setRemoteFile(remoteFile);
            }

            // Upload comes first because the property changes and the timestamp query act on the
            // uploaded resource.
            uploadFile(profile.getFilePublic(), remoteFile);
            // Only RegistryException is tolerated here. An IOException from a property change
            // aborts the whole upload through the outer catch.
            try {
                changeProperty(remoteFile, PartnerRegistryClient.NAMESPACE_DAV, PartnerRegistryClient.PROPERTY_DISPLAYNAME, profile.getDisplayName());
                changeProperty(remoteFile, PartnerRegistryClient.NAMESPACE_XP, PartnerRegistryClient.PROPERTY_XP_USERAGENT, Constants.getHTTP_XP_NAME());
            } catch (RegistryException e) {
                // Failed to set meta data, but upload was successful.
                // So just ignore it and log the error.
                LOG.error("could not set MetaData value for partner profile {}: {}", profile.getFilePublic().getName(), e.toString());
            }
            // Save the File date for later search.
            profile.setLastModified(getLastModified(remoteFile).toInstant(ZoneOffset.UTC).toEpochMilli());
            // Runs only after every earlier step succeeded, including the timestamp query.
            profile.saveWithoutTimeStampModify();

        } catch (RegistryException je) {
            LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.getMessage());
            throw je;
        } catch (final Exception je) {
            LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.toString());
            throw new RegistryException(-1, "Could not upload profile.", je);
        }
    }

    /**
     * Only the remote path in uploadLocalPartner reads this config. URL and credentials come from
     * the config given to RegistryHttpClient.
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }
}
