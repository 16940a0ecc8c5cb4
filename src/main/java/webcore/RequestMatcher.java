package webcore;

import android.webkit.WebResourceRequest;

/**
 * Picks the requests that the app can load again itself. A WebResourceRequest carries no body,
 * so in DEFAULT mode these are the GET requests over http or https.
 */
public final class RequestMatcher {
    private final MatchMode mode;

    public RequestMatcher(final MatchMode mode) {
        this.mode = mode;
    }

    public boolean matches(final WebResourceRequest request) {
        final String scheme = request.getUrl().getScheme();
        // Method and scheme are compared ignoring case. Any other scheme, such as data or file,
        // never matches.
        return this.mode == MatchMode.DEFAULT && "GET".equalsIgnoreCase(request.getMethod())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }
}
