/*
 * Sends HTTP requests to a configured registry and wraps each reply in a WebDAVResponse. Every
 * IMessengerConfig getter used here may throw JAXBException. The URL, username and password
 * getters turn that into RegistryException, while sendHttpRequest logs it and leaves the affected
 * header off. sendHttpRequest adds User-Agent, basic-auth and proxy-auth headers to the caller's
 * builder and sends it with the client from XpHttpClientManager. It then classifies the status
 * code and reads the body, with a size limit on failures.
 */
package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegistryHttpClient {

    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.RegistryHttpClient");
    private static final String USER_AGENT = "User-Agent";
    private static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    /**
     * Upper bound in bytes, 1,000,000, on the body read for failure responses and unexpected
     * status codes; successful bodies are read in full.
     */
    private static final int MAX_RESPONSE_SIZE = 1000000;

    private final IMessengerConfig _messengerConfig;
    private final XpHttpClientManager xpHttpClientManager;

    public RegistryHttpClient(final IMessengerConfig messengerConfig, final XpHttpClientManager xpHttpClientManager) {
        this._messengerConfig = messengerConfig;
        this.xpHttpClientManager = xpHttpClientManager;
    }

    /**
     * A blank value (null, empty or whitespace only) and a malformed URL both give error code
     * 33001; a failure reading the settings gives -1.
     */
    public URL getRegistryURL() throws RegistryException {
        try {
            if (StringUtils.isBlank(_messengerConfig.getRegistryURL())) {
                throw new RegistryException(33001, "Registry URL is not set.");
            }

            try {
                return new URL(_messengerConfig.getRegistryURL());
            } catch (MalformedURLException e) {
                throw new RegistryException(33001,
                        "Registry URL is not correct.",
                        e);
            }
        } catch (JAXBException e) {
            throw new RegistryException(-1,
                    "Could not read registry settings.",
                    e);
        }
    }

    private String getRegistryUsername() throws RegistryException {
        try {
            final String user = _messengerConfig.getRegistryUsername();

            if (StringUtils.isBlank(user)) {
                throw new RegistryException(33001,
                    "Registry username is not set.");
            }
            return user;
        } catch (JAXBException e) {
            throw new RegistryException(-1,
                    "Could not read registry settings.",
                    e);
        }
    }

    private String getRegistryPassword() throws RegistryException {
        try {
            final String password = _messengerConfig.getRegistryPassword();

            if (StringUtils.isBlank(password)) {
                throw new RegistryException(33001,
                    "Registry password is not set.");
            }
            return password;
        } catch (JAXBException e) {
            throw new RegistryException(-1,
                    "Could not read registry settings.",
                    e);
        }
    }

    /**
     * Only checks that the settings are present and that the URL parses; nothing is contacted. The
     * first missing setting throws, in the order URL, username, password.
     */
    public void checkRegistrySettings() throws RegistryException {
        // simple checks
        getRegistryURL();
        getRegistryUsername();
        getRegistryPassword();
    }

    /**
     * Returns the domain followed by one backslash, for example "dom" gives "dom\", ready to
     * prefix the proxy user. A blank domain or a settings read failure gives "".
     */
    private String getProxyDomain() {
        try {
            if (!StringUtils.isNotBlank(_messengerConfig.getProxyDomain())) {
                return "";
            }

            return _messengerConfig.getProxyDomain() + '\\';
        } catch (JAXBException e) {
            _log.debug(e.getMessage(), e.getCause());
            return "";
        }
    }

    /**
     * The builder must already carry a target URI, or build() fails. Returns a response marked
     * failed for 4xx and 5xx, with authorizationFailed also set for 401, 403 and 407, and a
     * success for 2xx. Any other status throws RegistryException, and an interrupted send is
     * rethrown unchecked.
     */
    public WebDAVResponse sendHttpRequest(final HttpRequest.Builder httpRequestBuilder)
            throws RegistryException, IOException {
        try {
            httpRequestBuilder.setHeader(USER_AGENT, Constants.getHTTP_XP_NAME());

            // only registry: send basic auth header
            try {
                // The header is added only when both values are non-null, so empty strings still
                // produce one even though checkRegistrySettings rejects them. For example user "u"
                // and password "p" encode the text "u:p".
                if (_messengerConfig.getRegistryUsername() != null && _messengerConfig.getRegistryPassword() != null) {
                    final String authorization = Base64.getEncoder()
                            .encodeToString((_messengerConfig.getRegistryUsername() + ":" +
                                    _messengerConfig.getRegistryPassword()).getBytes(StandardCharsets.UTF_8));
                    httpRequestBuilder.setHeader("Authorization", "Basic " + authorization);
                }
            } catch (JAXBException e) {
                _log.warn("Could not read partner registry credentials, so it will be ignored: {}",
                        e);
            }

            // set proxy authorization header base64 encoded
            try {
                if (_messengerConfig.getProxyUser() != null && _messengerConfig.getProxyPassword() != null) {

                    final String authorization = Base64.getEncoder().encodeToString(
                            (getProxyDomain() + _messengerConfig.getProxyUser() + ":" +
                                    _messengerConfig.getProxyPassword()).getBytes(StandardCharsets.UTF_8));
                    httpRequestBuilder.setHeader("Proxy-Authorization", "Basic " + authorization);
                }
            } catch (JAXBException e) {
                _log.warn("Could not read proxy credentials, so it will be ignored: {}",
                        e);
            }

            final HttpRequest httpRequest =  httpRequestBuilder.build();
            final HttpClient httpClient = this.xpHttpClientManager.getHttpClient(null, null);
            final HttpResponse<InputStream> httpResponse = httpClient.send(
                    httpRequest,
                    HttpResponse.BodyHandlers.ofInputStream());

            final int responseCode = httpResponse.statusCode();
            final WebDAVResponse response = new WebDAVResponse();

            try (InputStream bodyInputStream = httpResponse.body()) {

                boolean isFailure = false;
                // Integer division groups codes by hundreds: 503 / 100 is 5 and 404 / 100 is 4.
                // The 401, 403 and 407 branch must come before the general 4xx branch, or
                // authorizationFailed would never be set.
                if (responseCode / 100 == 5) {
                    isFailure = true;
                } else if (responseCode == 403 || responseCode == 407 || responseCode == 401) {
                    // Bad authorization
                    isFailure = true;
                    response.setAuthorizationFailed(true);
                } else if (responseCode / 100 == 4) {
                    isFailure = true;
                } else if (responseCode / 100 == 2) {
                    isFailure = false;
                } else {
                    // Any status outside 2xx, 4xx and 5xx, such as a 302 redirect, ends here, with
                    // the limited body in the message.
                    throw new RegistryException(-1,
                            "Bad response: (" + responseCode + " - " +
                                    new String(readBody(bodyInputStream, true),
                                            StandardCharsets.UTF_8) + ")");
                }

                if (isFailure) {
                    try {
                        final HashMap<String, String> responseHeaderMap = readResponseHeaders(httpResponse);
                        final byte[] body = readBody(bodyInputStream, true);
                        final String bodyAsText = new String(body, StandardCharsets.UTF_8);

                        // The raw text is stored first so it remains if URL decoding throws, for
                        // example on a stray '%'. On success it is replaced by the code and
                        // decoded text, such as "404 not found".
                        response.setResponseText(bodyAsText);
                        try {
                            response.setResponseText(responseCode + " "  +
                                    URLDecoder.decode(bodyAsText, StandardCharsets.UTF_8));
                        } catch (final Exception decodeException) {
                            //ignore
                        }

                        _log.debug("http error status: " + httpResponse.statusCode());
                        _log.debug("http error response: " + bodyAsText);

                        response.setFailed(isFailure);
                        response.setResponseMessage(body);
                        response.setMimeHeaders(responseHeaderMap);
                    } catch (Exception ex) {
                        _log.fatal("Error: ", ex);
                        // Any exception while reading the failure body becomes an IOException
                        // carrying only the original message.
                        throw new IOException("Unable to read response: " + ex.getMessage());
                    }
                } else {
                    // Success bodies are read without the limit, so a very large body is held
                    // entirely in memory.
                    final byte[] responseData = readBody(bodyInputStream, false);
                    response.setResponseMessage(responseData);
                    response.setFailed(false);
                    response.setResponseText(new String(responseData, StandardCharsets.UTF_8));
                    response.setAuthorizationFailed(false);
                    response.setMimeHeaders(readResponseHeaders(httpResponse));
                }
            }

            return response;
        } catch (InterruptedException e) {

            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    private byte[] readBody(final InputStream bodyInputStream, final boolean withLimit) throws IOException {
        if (withLimit) {
            // Both paths return an empty array for a null stream. readNBytes stops at the limit
            // without error, so a longer body is cut to its first 1,000,000 bytes.
            return bodyInputStream == null ? new byte[0] : bodyInputStream.readNBytes(MAX_RESPONSE_SIZE);
        }

        return bodyInputStream == null ? new byte[0] : bodyInputStream.readAllBytes();
    }

    private HashMap<String, String> readResponseHeaders(final HttpResponse<InputStream> httpResponse) {
        final HashMap<String, String> responseHeaderMap = new HashMap<>();
        final HttpHeaders responseHeaders = httpResponse.headers();
        // A header with several values keeps only its last one, since each put replaces the
        // previous; two Set-Cookie values leave just the second.
        responseHeaders.map().forEach((k, v) -> {
            for (int i = 0; i < v.size(); i++) {
                responseHeaderMap.put(k, v.get(i));
            }
        });
        return responseHeaderMap;
    }
}
