/*
 * Maps requests for the app-assets host onto files in the APK's assets, as one interceptor of the
 * chain. A null result lets later interceptors, or the WebView itself, take the request.
 */
package webcore;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves https://appassets.androidplatform.net/assets/PATH from the app's asset PATH. A missing
 * asset or any other address is not answered.
 */
public final class DefaultRequestHandler {
    private static final String PREFIX = "/assets/";

    public WebResourceResponse handle(final WebView view, final WebResourceRequest request) {
        final Uri url = request.getUrl();
        final String path = url.getPath();
        if (!"https".equals(url.getScheme()) || !"appassets.androidplatform.net".equals(url.getHost())
                || path == null || !path.startsWith(PREFIX)) {
            return null;
        }
        // Example: path /assets/index.html gives asset index.html, and the content type is guessed
        // from that name, so an .html name gives text/html.
        final String asset = path.substring(PREFIX.length());
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(asset), null,
                    view.getContext().getAssets().open(asset));
        } catch (final IOException e) {
            // Any failure to open the asset, such as a missing file, gives null and not an error
            // response.
            return null;
        }
    }
}
