/*
 * Handles adapter registration over HTTP. POST checks the id, the address and the thread count,
 * builds an AdapterInfo with the capability flags and hands it to the registry. The registry's
 * exceptions decide the answer: 409 for an argument conflict, 500 for a database error. GET looks
 * up an adapter by a query parameter or a path suffix and writes its registration as JSON. Every
 * other answer is plain UTF-8 text written through text().
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterDAO;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Where adapters register with the messenger ({@link AdapterServletConfiguration#PATH}).
 * <p>
 * {@code POST} with the parameters {@code id}, {@code address} (an {@code http(s)} or
 * {@code ws(s)} URL), optional {@code maximumThreads} (default 1) and the optional capability flags
 * {@code supportsAcknowledgements}, {@code supportsAttachments}, {@code acceptsPartnerChangeEvents},
 * {@code acceptsPartnerCertificateChangeEvents}, {@code acceptsAgreementChangeEvents},
 * {@code supportsStatusResponses}, {@code supportsErrorNotifications} ({@code true}/{@code false})
 * registers an adapter or renews its registration: 200, 400 for a wrong parameter, 409 for the id
 * of a hot folder. {@code GET} with {@code id} (or {@code /<id>}) answers the registration as JSON,
 * or 404.
 */
@Component
public class AdapterServlet implements IAdapterServlet {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.AdapterServlet");

    private final IAdapterRegistry adapterRegistry;
    private final ObjectMapper objectMapper;

    public AdapterServlet(IAdapterRegistry adapterRegistry, ObjectMapper objectMapper) {
        this.adapterRegistry = adapterRegistry;
        this.objectMapper = objectMapper;
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String id = request.getParameter("id");
        // The query parameter wins; the path is used only without one. "/abc" gives "abc", while a
        // bare "/" leaves the id null.
        if (id == null && request.getPathInfo() != null && request.getPathInfo().length() > 1) {
            id = request.getPathInfo().substring(1);
        }
        AdapterInfo adapter = adapterRegistry.getAdapter(id);
        if (adapter == null) {
            text(response, HttpServletResponse.SC_NOT_FOUND, "No adapter registered with the id " + id);
            return;
        }
        // A LinkedHashMap keeps the keys in insertion order, so the JSON fields always come out in
        // this order.
        Map<String, Object> registration = new LinkedHashMap<>();
        registration.put("id", adapter.getId());
        registration.put("address", adapter.getAddress());
        registration.put("supportsAcknowledgements", adapter.supportsAcknowledgements());
        registration.put("supportsAttachments", adapter.supportsAttachments());
        registration.put("acceptsPartnerChangeEvents", adapter.acceptsPartnerChangeEvents());
        registration.put("acceptsPartnerCertificateChangeEvents", adapter.acceptsPartnerCertificateChangeEvents());
        registration.put("acceptsAgreementChangeEvents", adapter.acceptsAgreementChangeEvents());
        registration.put("supportsStatusResponses", adapter.supportsStatusResponses());
        registration.put("supportsErrorNotifications", adapter.supportsErrorNotifications());
        registration.put("maximumThreads", adapter.getMaximumThreads());
        registration.put("down", adapter.isDown());
        // Status and headers are set before the body is written, because they cannot change once
        // the response is committed.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        objectMapper.writeValue(response.getOutputStream(), registration);
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Blank values count as missing, so "  " for id gives a 400.
        String id = trimmed(request.getParameter("id"));
        String address = trimmed(request.getParameter("address"));
        if (id == null || address == null) {
            text(response, HttpServletResponse.SC_BAD_REQUEST, "The parameters id and address are required");
            return;
        }
        if (!isAdapterUrl(address)) {
            text(response, HttpServletResponse.SC_BAD_REQUEST, "The address must be an http, https, ws or wss URL");
            return;
        }
        int maximumThreads;
        try {
            // A missing value defaults to 1. A value such as "abc" becomes 0, and so does "0";
            // both then fail the check below with 400.
            maximumThreads = request.getParameter("maximumThreads") == null ? 1
                    : Integer.parseInt(request.getParameter("maximumThreads").trim());
        } catch (NumberFormatException e) {
            maximumThreads = 0;
        }
        if (maximumThreads < 1) {
            text(response, HttpServletResponse.SC_BAD_REQUEST, "maximumThreads must be a number of at least 1");
            return;
        }
        // A new registration object is built from the request on every POST; this does not start
        // from any earlier registration.
        AdapterInfo adapter = AdapterDAO.newAdapterInfo(id, address);
        adapter.setMaximumThreads(maximumThreads);
        // Only "true" in any case sets a flag; a missing, blank or other value gives false.
        adapter.setSupportsAcknowledgements(flag(request, "supportsAcknowledgements"));
        adapter.setSupportsAttachments(flag(request, "supportsAttachments"));
        adapter.setAcceptsPartnerChangeEvents(flag(request, "acceptsPartnerChangeEvents"));
        adapter.setAcceptsPartnerCertificateChangeEvents(flag(request, "acceptsPartnerCertificateChangeEvents"));
        adapter.setAcceptsAgreementChangeEvents(flag(request, "acceptsAgreementChangeEvents"));
        adapter.setSupportsStatusResponses(flag(request, "supportsStatusResponses"));
        adapter.setSupportsErrorNotifications(flag(request, "supportsErrorNotifications"));
        try {
            adapterRegistry.registerAdapter(adapter);
        } catch (IllegalArgumentException e) {
            text(response, HttpServletResponse.SC_CONFLICT, e.getMessage());
            return;
        } catch (DbException e) {
            LOG.error("Registration of adapter {} failed: {}", id, e.getMessage());
            text(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            return;
        }
        text(response, HttpServletResponse.SC_OK, "Adapter " + id + " registered");
    }

    private static boolean isAdapterUrl(String address) {
        try {
            URI uri = URI.create(address);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            // The scheme must be exactly http, https, ws or wss in any case, and a host must be
            // present. "http:/x" has no host and "example.org" has no scheme, so both fail.
            return scheme.matches("https?|wss?") && uri.getHost() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean flag(HttpServletRequest request, String name) {
        return Boolean.parseBoolean(trimmed(request.getParameter(name)));
    }

    private static String trimmed(String value) {
        // Turns blank input into null and trims the rest, so "  a1 " becomes "a1".
        return value == null || value.isBlank() ? null : value.trim();
    }

    private static void text(HttpServletResponse response, int status, String text) throws IOException {
        response.setStatus(status);
        response.setContentType("text/plain");
        // Set before getWriter, because a character encoding set after the writer is obtained has
        // no effect.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(text);
    }
}
