package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Class for communication with the partner registry on the server. */
public class RegistryHttpClient {
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.RegistryHttpClient");

    private static final String USER_AGENT = "User-Agent";

    /** The default timeout for getting connections */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5_000; // 5 Seconds

    /** Timeout of time, after which connection will be closed. */
    private static final int DEFAULT_IDLE_CONNECTION_TIMEOUT = 60_000;

    private static final int MAX_RESPONSE_SIZE = 1_000_000;

    private final IMessengerConfig _messengerConfig;
    private final IKeystoreBean _keystoreBean;

    public RegistryHttpClient(IMessengerConfig messengerConfig, IKeystoreBean keystoreBean) {
        _messengerConfig = messengerConfig;
        _keystoreBean = keystoreBean;
    }

    /**
     * Gets the address of the registry server from configuration.
     * 
     * @return the address of the registry server in URI format.
     * @throws RegistryException
     *             if url is incorrect or not specified.
     */
    public URL getRegistryURL() throws RegistryException {
        try {
            // A blank or malformed URL gives code 33001. A configuration read error gives -1.
            if (StringUtils.isBlank(_messengerConfig.getRegistryURL())) {
                throw new RegistryException(33001, "Registry URL is not set.");
            }
            try {
                return new URL(_messengerConfig.getRegistryURL());
            } catch (MalformedURLException e) {
                throw new RegistryException(33001, "Registry URL is not correct.", e);
            }
        } catch (JAXBException e) {
            throw new RegistryException(-1, "Could not read registry settings.", e);
        }
    }

    /**
     * Gets the username for access to the registry server from configuration.
     * 
     * @return the username for access to the registry server.
     * @throws RegistryException
     *             if username is not specified.
     */
    private String getRegistryUsername() throws RegistryException {
        try {
            String user = _messengerConfig.getRegistryUsername();
            if (StringUtils.isBlank(user)) {
                throw new RegistryException(33001, "Registry username is not set.");
            }
            return user;
        } catch (JAXBException e) {
            throw new RegistryException(-1, "Could not read registry settings.", e);
        }
    }

    /**
     * Gets the password for access to the registry server from configuration.
     * 
     * @return the password for access to the registry server.
     * @throws RegistryException
     *             if password is not specified.
     */
    private String getRegistryPassword() throws RegistryException {
        try {
            String password = _messengerConfig.getRegistryPassword();
            if (StringUtils.isBlank(password)) {
                throw new RegistryException(33001, "Registry password is not set.");
            }
            return password;
        } catch (JAXBException e) {
            throw new RegistryException(-1, "Could not read registry settings.", e);
        }

    }

    /**
     * Checks, if all registry settings are configured
     * 
     * @throws RegistryException
     *             if the registry settings are not configured correctly
     */
    public void checkRegistrySettings() throws RegistryException {
        // Stops at the first missing setting, in the order URL, username, password.
        getRegistryURL();
        getRegistryUsername();
        getRegistryPassword();
    }

    /**
     * Checks if endpoint is in bypassProxyList.
     * 
     * @param endPoint
     *            endpoint
     * @return true if proxy should be bypassed.
     */
    private boolean isEndpointInBypassProxyList(URI endPoint) {
        try {
            List<String> bypassProxyList = _messengerConfig.getProxyBypassList();
            if (bypassProxyList == null || bypassProxyList.isEmpty()) {
                return false;
            }
            for (String bypassUrl : bypassProxyList) {
                // Matches the exact host name, ignoring case; there is no wildcard or suffix
                // matching.
                if (bypassUrl.equalsIgnoreCase(endPoint.getHost())) {
                    _log.info("Skipping proxy configuration for '" + endPoint + "'");
                    return true;
                }
            }
        } catch (JAXBException ex) {
            // If the list cannot be read, the endpoint counts as not bypassed, so a configured
            // proxy is still used.
            _log.error("Could not get proxy bypass information from configuration. Ignoring it. " + ex);
        }
        return false;
    }

    private String getProxyDomain() {
        try {
            if (StringUtils.isNotBlank(_messengerConfig.getProxyDomain())) {
                return _messengerConfig.getProxyDomain() + "\\\\";
            }
            return "";
        } catch (JAXBException e) {
            _log.debug(e.getMessage(), e.getCause());
            return "";
        }
    }

    /**
     * Sends the HTTP request to the server, returns the result and handles occurred errors.
     * 
     * @param httpRequestBuilder
     *            HttpRequest.Builder
     * @return returns WebDAVResponse
     * @throws RegistryException
     *             in case of TLS problems
     * @throws IOException
     *             any other IO problems
     */
    public WebDAVResponse sendHttpRequest(HttpRequest.Builder httpRequestBuilder) throws RegistryException, IOException {
        try {
            // A new client is built for every request, so configuration changes apply on the next
            // call. Connections are not shared between calls.
            HttpClient.Builder builder = HttpClient.newBuilder();
            // Connect timeout is 60,000 ms. No overall request timeout is set.
            builder.connectTimeout(Duration.ofMillis(DEFAULT_IDLE_CONNECTION_TIMEOUT));

            HttpRequest httpRequest = httpRequestBuilder.setHeader(USER_AGENT, Constants.getHTTP_XP_NAME()).build();
            builder.authenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    try {
                        // Proxy challenges get proxy credentials, or null when no proxy user is
                        // set, which declines authentication. Server challenges get the registry
                        // credentials.
                        if (getRequestorType().equals(RequestorType.PROXY)) {
                            if (StringUtils.isNotBlank(_messengerConfig.getProxyUser())) {
                                return new PasswordAuthentication(getProxyDomain() + _messengerConfig.getProxyUser(), _messengerConfig.getProxyPassword().toCharArray());
                            } else {
                                return null;
                            }
                        } else {
                            return new PasswordAuthentication(getRegistryUsername(), getRegistryPassword().toCharArray());
                        }
                    } catch (Exception e) {
                        // getPasswordAuthentication cannot throw checked exceptions, so missing
                        // settings and configuration read errors are rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
            });

            if (!isEndpointInBypassProxyList(httpRequest.uri())) {
                if (StringUtils.isNotBlank(_messengerConfig.getProxyHost())) {
                    builder.proxy(ProxySelector.of(new InetSocketAddress(_messengerConfig.getProxyHost(), _messengerConfig.getProxyPort())));
                }
            }

            HttpClient httpClient = builder.build();

            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());

            int responseCode = httpResponse.statusCode();

            WebDAVResponse response = new WebDAVResponse();
            boolean isFailure;

            // Order matters: 401, 403 and 407 must be tested before the generic 4xx branch to be
            // marked as authorization failures. Only 2xx counts as success. 1xx and 3xx are
            // thrown; HttpClient does not follow redirects by default.
            if (responseCode / 100 == 5) {
                // 5xx server error
                isFailure = true;
            } else if (responseCode == 403 || responseCode == 407 || responseCode == 401) {
                // server didn't authorized the request
                isFailure = true;
                response.setAuthorizationFailed(true);
            } else if (responseCode / 100 == 4) {
                // 4xx client request error
                isFailure = true;
            } else if (responseCode / 100 == 2) {
                // 2xx success
                isFailure = false;
            } else {
                throw new RegistryException(-1, "Bad response: (" + responseCode + " - " + httpResponse.body() + ")");
            }

            if (isFailure) {
                try {
                    HashMap<String, String> responseHeaderMap = readResponseHeaders(httpResponse);

                    InputStream in = new ByteArrayInputStream(httpResponse.body().getBytes(StandardCharsets.UTF_8));

                    byte[] responseBytes = null;
                    if (in != null) {
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int temp = -1;
                        // Copies at most MAX_RESPONSE_SIZE (1,000,000) bytes of the UTF-8 body
                        // into the response message. The response text keeps the full body.
                        for (int count = 0; (temp = in.read()) != -1 && count < MAX_RESPONSE_SIZE; count++) {
                            baos.write(temp);
                        }
                        in.close();
                        responseBytes = baos.toByteArray();
                    }

                    if (isFailure) {
                        String replyText = httpResponse.body();
                        try {
                            // Prefixes the status code and URL-decodes the body, so "a%20b" with
                            // status 404 gives "404 a b". A malformed escape throws, leaving the
                            // raw body with no status prefix.
                            replyText = responseCode + " " + URLDecoder.decode(replyText, StandardCharsets.UTF_8);
                        } catch (final Exception e) {
                            // keep replytext unchanged.
                        }

                        response.setResponseText(replyText);
                        _log.debug("http error status: " + httpResponse.statusCode());
                        _log.debug("http error response: " + new String(responseBytes));
                        response.setFailed(isFailure);
                    }

                    response.setResponseMessage(responseBytes);
                    response.setMimeHeaders(responseHeaderMap);

                } catch (final Exception ex) {
                    _log.fatal("Error: ", ex);
                    throw new HttpException("Unable to read response: " + ex.getMessage());
                }
            } else {
                // The String body is re-encoded as UTF-8 for the byte form.
                response.setResponseMessage(httpResponse.body().getBytes(StandardCharsets.UTF_8));
                response.setFailed(false);
                response.setResponseText(httpResponse.body());
                response.setAuthorizationFailed(false);
                response.setMimeHeaders(readResponseHeaders(httpResponse));
            }
            return response;
        } catch (JAXBException e) {
            // JAXBException here comes from reading proxy settings.
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * The headers of the response are read here.
     *
     * @param httpResponse
     *            response
     * @return HashMap
     */
    private HashMap<String, String> readResponseHeaders(HttpResponse<String> httpResponse) {
        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        HttpHeaders responseHeaders = httpResponse.headers();
        // A header with several values keeps only the last one.
        responseHeaders.map().forEach((k, v) -> {
            for (int i = 0; i < v.size(); i++) {
                responseHeaderMap.put(k, v.get(i));
            }
        });
        return responseHeaderMap;
    }
}
