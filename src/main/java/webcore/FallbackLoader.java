/*
 * Sends a WebView request again through HttpURLConnection, with the request's headers and the
 * CookieManager cookies for its URL. It then copies the answer's headers into a
 * WebResourceResponse. Each Set-Cookie value is stored back into CookieManager, so later WebView
 * loads send it.
 */
package webcore;

import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a request itself, with the WebView's cookies, and lets the page use the answer across
 * origins. A failed load is not answered, so the WebView tries itself.
 */
public final class FallbackLoader {
    public WebResourceResponse load(final WebResourceRequest request) {
        final String url = request.getUrl().toString();
        final CookieManager cookieManager = CookieManager.getInstance();
        try {
            // openConnection does not connect yet; getResponseCode sends the request, so every
            // request property must be set before that call.
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            for (final Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set after the request headers are copied, so it replaces any Cookie header the
            // request already carried.
            final String cookie = cookieManager.getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            final int status = connection.getResponseCode();
            final Map<String, String> headers = new HashMap<>();
            for (final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null name.
                if (header.getKey() == null) {
                    continue;
                }
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (final String value : header.getValue()) {
                        cookieManager.setCookie(url, value);
                    }
                }
                // Repeated headers fold into one comma-joined value, e.g. two Vary headers
                // "Accept" and "Origin" become "Accept, Origin".
                headers.put(header.getKey(), String.join(", ", header.getValue()));
            }
            // Put after the copy, so it overrides any Access-Control-Allow-Origin the server sent.
            headers.put("Access-Control-Allow-Origin", "*");
            String mimeType = null;
            String charset = null;
            final String contentType = connection.getContentType();
            if (contentType != null) {
                // Example: "text/html; charset=UTF-8" gives mimeType "text/html" and charset
                // "UTF-8"; with no charset part, charset stays null.
                final String[] parts = contentType.split(";");
                mimeType = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    final String part = parts[i].trim();
                    // Case-insensitive, so "Charset=utf-8" matches too; 8 is the length of
                    // "charset=".
                    if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                        charset = part.substring(8);
                    }
                }
            }
            // For status 400 and above the body comes from the error stream, since getInputStream
            // throws for those codes.
            return new WebResourceResponse(mimeType, charset, status, connection.getResponseMessage(), headers,
                    status >= 400 ? connection.getErrorStream() : connection.getInputStream());
        } catch (final IOException | IllegalArgumentException e) {
            // IllegalArgumentException: an answer that WebResourceResponse can't hold, such as a redirect.
            return null;
        }
    }
}
