package androidx.fragment.app;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import app.webview.WebGameFragment;

/**
 * The game fragment's back callback: Back goes back in the page's history, and on the first page
 * it is handed on to the activity.
 */
public final class D_2 extends OnBackPressedCallback {
    private final WebGameFragment fragment;

    public D_2(final WebGameFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        final WebView webView = (WebView) this.fragment.binding.root;
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setEnabled(false);
        this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }
}
