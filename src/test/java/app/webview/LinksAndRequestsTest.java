/*
 * Checks the WebViewClient that the started app placed on its WebView. The fields start
 * MainActivity, take the view of its first fragment as the WebView, and read the client from its
 * shadow. Tests then call shouldOverrideUrlLoading and shouldInterceptRequest directly with
 * requests built by request(). For outside links they check the started intent, and for
 * intercepted loads the returned response, read by body().
 */
package app.webview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.webgame.wrapper.x.core.common.GameEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Links and page requests, through the client that the started app set on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndRequestsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own freshly started
     * activity and client.
     */
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Casts assume the first fragment is a WebGameFragment whose root view is the WebView;
     * otherwise this throws ClassCastException.
     */
    private final WebView webView = (WebView) ((WebGameFragment) ((MainActivity) this.activity)
            .getSupportFragmentManager().getFragments().get(0)).getView();
    private final WebViewClient client = shadowOf(this.webView).getWebViewClient();

    /**
     * Builds a request for the main frame with no redirect, no gesture and empty headers; only the
     * method and URL vary.
     */
    private static WebResourceRequest request(final String method, final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static String body(final WebResourceResponse response) throws Exception {
        return new String(response.getData().readAllBytes(), UTF_8);
    }

    @Test
    public void outsideLinksOpenInAnotherApp() {
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // intent started for its own URL.
        for (final String url : new String[] {"steam://run/10", "https://www.youtube.com/watch?v=1"}) {
            assertTrue(this.client.shouldOverrideUrlLoading(this.webView, request("GET", url)));
            final Intent intent = shadowOf(this.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // An ordinary https page stays inside the WebView: the client returns false and starts no
        // activity.
        assertFalse(this.client.shouldOverrideUrlLoading(this.webView, request("GET", "https://example.com/")));
        assertNull(shadowOf(this.activity).getNextStartedActivity());
    }

    @Test
    public void startPageComesFromTheApp() throws Exception {
        final WebResourceResponse page = this.client.shouldInterceptRequest(this.webView, request("GET", GameEnv.url));
        assertEquals("text/html", page.getMimeType());
        assertTrue(body(page).contains("<title>Web Game</title>"));
    }

    @Test
    public void otherGetsAreLoadedByTheAppWithCookiesAndCors() throws Exception {
        final List<String> cookies = new ArrayList<>();
        // Port 0 makes the server take a free loopback port, which is read back below to build the
        // URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request records its Cookie header and gets the same body and Set-Cookie; only the
        // /gone path is answered with 404.
        server.createContext("/", exchange -> {
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            final byte[] answer = "level 2".getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.getResponseHeaders().add("Set-Cookie", "score=7");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gone") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        final String url = "http://localhost:" + server.getAddress().getPort() + "/level";
        try {
            // The seeded cookie lets the test check that the client forwards CookieManager
            // cookies, which the server records as cookies.get(0).
            CookieManager.getInstance().setCookie(url, "session=abc");
            final WebResourceResponse response = this.client.shouldInterceptRequest(this.webView, request("GET", url));
            assertEquals(200, response.getStatusCode());
            assertEquals("text/plain", response.getMimeType());
            assertEquals("utf-8", response.getEncoding());
            assertEquals("level 2", body(response));
            assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
            assertEquals("session=abc", cookies.get(0));
            // The server's Set-Cookie must be written back into CookieManager for the next page
            // load.
            assertTrue(CookieManager.getInstance().getCookie(url).contains("score=7"));
            final WebResourceResponse gone = this.client.shouldInterceptRequest(this.webView, request("GET", url.replace("level", "gone")));
            assertEquals(404, gone.getStatusCode());
            // An error status still carries the server's body through to the page.
            assertEquals("level 2", body(gone));
            // A POST returns null, so the WebView loads it itself; the server sees only two
            // requests, /level and /gone.
            assertNull(this.client.shouldInterceptRequest(this.webView, request("POST", url)));
            assertEquals(2, cookies.size());
        } finally {
            server.stop(0);
        }
        // Binding and then closing a socket yields a port with no listener, so the request fails,
        // and the client must return null rather than throw.
        final ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertNull(this.client.shouldInterceptRequest(this.webView, request("GET", "http://localhost:" + closed.getLocalPort() + "/")));
    }
}
