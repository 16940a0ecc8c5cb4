package webcore;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The interceptors in the order added. The first answer wins; with none, the result is null.
 */
public final class InterceptorChain {
    private final List<UrlInterceptor> interceptors = new ArrayList<>();

    public void add(final UrlInterceptor interceptor) {
        this.interceptors.add(interceptor);
    }

    public WebResourceResponse intercept(final WebView view, final WebResourceRequest request) {
        // The first interceptor that answers hides the request from all later ones. An exception
        // from any interceptor ends the whole chain.
        for (final UrlInterceptor interceptor : this.interceptors) {
            final WebResourceResponse response = interceptor.intercept(view, request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}
