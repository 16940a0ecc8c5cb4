/*
 * Adapts a DefaultRequestHandler to UrlInterceptor so it can sit in an InterceptorChain; the
 * handler's null result lets the chain go on to the next interceptor.
 */
package webcore;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Hands each request to its handler.
 */
public final class RequestHandlerInterceptor implements UrlInterceptor {
    private final DefaultRequestHandler handler;

    public RequestHandlerInterceptor(final DefaultRequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public WebResourceResponse intercept(final WebView view, final WebResourceRequest request) {
        return this.handler.handle(view, request);
    }
}
