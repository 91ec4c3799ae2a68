package xyz.torravia.multi.link;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

/**
 * Keeps the web and API bases apart. Each is an origin with no trailing slash, so routes are
 * appended directly.
 */
public final class LinkEndpoint {
    public static final String BASE_PROPERTY = "nso.web.base";
    public static final String API_BASE_PROPERTY = "nso.api.base";
    public static final String DEFAULT_BASE = "https://fleetlink.example";
    public static final String DEFAULT_API_BASE = "https://api.fleetlink.example";

    private final String webBase;
    private final String apiBase;

    private LinkEndpoint(String webBase, String apiBase) {
        this.webBase = webBase; this.apiBase = apiBase;
    }

    /** Accept https, plus plain http only for a loopback development server.
     *  URI.getHost keeps bracketed IPv6 literals intact — never strip brackets
     *  before recombining base + path.  Paths, queries and fragments are
     *  rejected too: endpoint code appends routes itself, so it needs an
     *  authority origin rather than a mini URL. */
    public static String acceptableBase(String value) {
        if (value == null) return null;
        String base = value.trim();
        // Repeated trailing slashes would manufacture a different route with a double segment.
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        URI uri;
        try { uri = new URI(base); } catch (URISyntaxException e) { return null; }
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        String host = uri.getHost();
        // Only scheme, host and optional port may remain. User info, query, fragment or any path
        // makes the value unacceptable.
        if (host == null || uri.getUserInfo() != null || uri.getRawQuery() != null
                || uri.getRawFragment() != null || (uri.getRawPath() != null && !uri.getRawPath().isEmpty())) return null;
        // Both the bare and the bracketed IPv6 loopback forms are accepted.
        boolean loopback = host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")
                || host.equals("::1") || host.equals("[::1]");
        // Returns the trimmed, slash-stripped text, not a value rebuilt from the URI.
        return "https".equals(scheme) || ("http".equals(scheme) && loopback) ? base : null;
    }

    /** The configured servers; the API base may be overridden by a system property. */
    public static LinkEndpoint production() {
        HostEndpointSettings settings = HostEndpointSettings.current();
        // An unset or unacceptable property is ignored and the default API server is used instead.
        String configuredApi = acceptableBase(System.getProperty(API_BASE_PROPERTY));
        String apiBase = configuredApi != null ? configuredApi : DEFAULT_API_BASE;
        return new LinkEndpoint(settings.webBase(DEFAULT_BASE), apiBase);
    }

    /** Explicit endpoint.  Both bases are independently subject to the
     *  https and loopback-only http rule. */
    public static LinkEndpoint of(String webBase, String apiBase) {
        String web = acceptableBase(webBase), api = acceptableBase(apiBase);
        if (web == null || api == null)
            throw new IllegalArgumentException("address must be https or plain http to the local machine");
        return new LinkEndpoint(web, api);
    }

    /**
     * Uses one origin for both pages and API calls.
     */
    public static LinkEndpoint of(String base) { return of(base, base); }

    public String confirmPage(String pairingCode) {
        return webBase + "/bat-dau?ma=" + pairingCode;
    }

    public String webBase() { return webBase; }

    public String apiBase() { return apiBase; }

    public String apiUrl(String path) { return apiBase + path; }
}
