/*
 * Checks how LinkEndpoint validates base URLs, how production() picks its API base from system
 * properties, and how LinkException.forStatus maps HTTP responses to kinds. The properties are
 * process-wide, so teardown clears both of them.
 */
package xyz.torravia.multi.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class LinkEndpointTest {
    @After public void clear() {
        System.clearProperty(LinkEndpoint.API_BASE_PROPERTY);
        System.clearProperty(LinkEndpoint.BASE_PROPERTY);
    }

    @Test
    public void acceptsHttpsAndPlainHttpOnlyToLoopback() {
        // Surrounding spaces and trailing slashes are stripped. Plain http is accepted only for
        // loopback hosts. Any other host, another scheme, a path, user info or a query makes the
        // result null.
        assertEquals("https://api.example.org", LinkEndpoint.acceptableBase(" https://api.example.org// "));
        assertEquals("http://127.0.0.1:8080", LinkEndpoint.acceptableBase("http://127.0.0.1:8080"));
        assertEquals("http://[::1]:9", LinkEndpoint.acceptableBase("http://[::1]:9"));
        assertEquals("http://localhost", LinkEndpoint.acceptableBase("http://localhost"));
        assertNull(LinkEndpoint.acceptableBase("http://10.0.0.2"));
        assertNull(LinkEndpoint.acceptableBase("ftp://127.0.0.1"));
        assertNull(LinkEndpoint.acceptableBase("https://api.example.org/v1"));
        assertNull(LinkEndpoint.acceptableBase("https://user@api.example.org"));
        assertNull(LinkEndpoint.acceptableBase("https://api.example.org?x=1"));
    }

    @Test
    public void productionTakesTheApiBaseFromItsProperty() {
        // The trailing slash is dropped before a path is appended. webBase is not affected by the
        // API property.
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, "http://127.0.0.1:1234/");
        LinkEndpoint endpoint = LinkEndpoint.production();
        assertEquals("http://127.0.0.1:1234/api/fleet/status", endpoint.apiUrl("/api/fleet/status"));
        assertEquals(LinkEndpoint.DEFAULT_BASE, endpoint.webBase());

        // A non-loopback http API base is refused, so production() falls back to DEFAULT_API_BASE
        // even though BASE_PROPERTY is set.
        System.setProperty(LinkEndpoint.API_BASE_PROPERTY, "http://example.org");
        System.setProperty(LinkEndpoint.BASE_PROPERTY, "https://web.example.org");
        // The web origin is not the API server.
        assertEquals(LinkEndpoint.DEFAULT_API_BASE, LinkEndpoint.production().apiBase());
    }

    @Test
    public void eachHttpStatusMapsToItsKind() {
        // statuses and kinds are parallel arrays. Both 500 and 302 map to REJECTED, and 503 maps
        // to DISABLED.
        int[] statuses = {401, 403, 404, 413, 422, 429, 503, 500, 302};
        LinkException.Kind[] kinds = {LinkException.Kind.UNAUTHORIZED, LinkException.Kind.FORBIDDEN,
            LinkException.Kind.NOT_FOUND, LinkException.Kind.TOO_LARGE, LinkException.Kind.UNPROCESSABLE,
            LinkException.Kind.RATE_LIMITED, LinkException.Kind.DISABLED, LinkException.Kind.REJECTED,
            LinkException.Kind.REJECTED};
        for (int i = 0; i < statuses.length; i++) {
            LinkException e = LinkException.forStatus(
                    new LinkHttp.Response(statuses[i], "secret body", 7_000L, "8f2e-ams", "t1"));
            assertEquals(kinds[i], e.kind());
            assertEquals(statuses[i], e.httpStatus());
            assertEquals(statuses[i] == 429 ? 7_000L : 0L, e.retryAfterMs());
            assertEquals("AMS", e.cfColo());
            assertEquals(-1, e.getMessage().indexOf("secret"));
        }
    }
}
