package app.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends the game page's navigation through the fragment's URL launchers and its requests through
 * the fragment's interceptor chain.
 */
public final class GameWebViewClient extends WebViewClient {
    private final WebGameFragment fragment;

    public GameWebViewClient(final WebGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return this.fragment.urlLaunchers.launch(view.getContext(), request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        return this.fragment.interceptors.intercept(view, request);
    }
}
