package databinding;

import android.webkit.WebView;

/**
 * View binding of the layout web_view, whose root is the WebView itself.
 */
public final class WebViewBinding {
    public final WebView root;

    /**
     * Only root is kept. The second WebView and the int are ignored.
     */
    public WebViewBinding(final WebView root, final WebView webView, final int unused) {
        this.root = root;
    }
}
