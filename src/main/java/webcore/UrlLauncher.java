package webcore;

import android.content.Context;

/**
 * Opens a URL outside the game page. Returns true when it takes the URL.
 */
public interface UrlLauncher {
    /**
     * False lets the next launcher try. True keeps the WebView from loading the URL.
     */
    boolean launch(Context context, String url);
}
