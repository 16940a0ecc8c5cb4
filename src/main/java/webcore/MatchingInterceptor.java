package webcore;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Hands the requests that its matcher matches to its loader; others are not answered.
 */
public final class MatchingInterceptor implements UrlInterceptor {
    private final RequestMatcher matcher;
    private final FallbackLoader loader;

    public MatchingInterceptor(final RequestMatcher matcher, final FallbackLoader loader) {
        this.matcher = matcher;
        this.loader = loader;
    }

    @Override
    public WebResourceResponse intercept(final WebView view, final WebResourceRequest request) {
        // A matched request that the loader fails on still yields null, so the chain goes on to
        // later interceptors.
        return this.matcher.matches(request) ? this.loader.load(request) : null;
    }
}
