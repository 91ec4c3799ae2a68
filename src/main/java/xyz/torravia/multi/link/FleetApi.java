package xyz.torravia.multi.link;

import java.io.IOException;

/** Sends a fleet request with the current access token, and repeats it once
 *  with a new token when the answer is 401. */
final class FleetApi {
    private final LinkEndpoint endpoint;
    private final LinkHttp http;
    private final FleetAccessToken token;

    public FleetApi(LinkEndpoint endpoint, LinkHttp http, FleetAccessToken token) {
        this.endpoint = endpoint; this.http = http; this.token = token;
    }

    /**
     * Repeats at most once and only on a 401. The second answer is returned whatever its status,
     * and a token failure surfaces as LinkException.
     */
    public LinkHttp.Response send(String method, String path, String body)
            throws LinkException {
        LinkHttp.Response response = once(method, path, body);
        if (response.status() != 401) return response;
        // Clears the token so the retry requests a new one instead of reusing the rejected one.
        token.invalidate();
        return once(method, path, body);
    }

    private LinkHttp.Response once(String method, String path, String body)
            throws LinkException {
        String bearer = token.accessToken();
        try { return http.send(method, endpoint.apiUrl(path), bearer, body); }
        catch (IOException e) { throw LinkException.network(e); }
    }
}
