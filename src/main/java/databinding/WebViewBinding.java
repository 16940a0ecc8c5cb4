package databinding;

import android.view.View;
import android.webkit.WebView;

/**
 * View binding of the layout web_view, whose root is the WebView itself.
 */
public final class WebViewBinding {
    public final View root;

    public WebViewBinding(final View root, final WebView webView, final int unused) {
        this.root = root;
    }
}
