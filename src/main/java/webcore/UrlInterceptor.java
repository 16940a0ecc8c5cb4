package webcore;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Answers a request of the WebView. Null means not answered.
 */
public interface UrlInterceptor {
    /**
     * Called from shouldInterceptRequest, so it may run off the main thread.
     */
    WebResourceResponse intercept(WebView view, WebResourceRequest request);
}
