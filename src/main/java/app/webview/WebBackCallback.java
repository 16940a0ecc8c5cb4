package app.webview;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

/**
 * The game fragment's back callback: Back goes back in the page's history, and on the first page
 * it is handed on to the activity.
 */
public final class WebBackCallback extends OnBackPressedCallback {
    private final WebGameFragment fragment;

    public WebBackCallback(final WebGameFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        final WebView webView = this.fragment.binding.root;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Disabled first so the dispatcher skips this callback and hands Back to the activity,
        // which then finishes. Left enabled, this callback would be called again.
        setEnabled(false);
        this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }
}
