/*
 * Starts MainActivity under Robolectric and drives the game fragment through its first display,
 * Back presses, and pause, recreate and destroy. The tests check the WebView's layout, settings,
 * history and lifecycle calls, and the fragment's WebUrlManager registration. Each test builds a
 * new activity in the app field and reads the fragment back as the first one in the fragment
 * manager.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.webgame.wrapper.x.core.WebUrlManager;
import com.webgame.wrapper.x.core.common.GameEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start, Back and the lifecycle of the game page, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
    private static final String SECOND_PAGE = "https://appassets.androidplatform.net/assets/level2.html";
    /**
     * setup runs create, start and resume, so the fragment's view already exists when a test
     * begins.
     */
    private final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();

    private WebGameFragment fragment() {
        return (WebGameFragment) this.app.get().getSupportFragmentManager().getFragments().get(0);
    }

    /** The page goes from the start page to a second one, as Robolectric's WebView records it. */
    private static void visit(final WebView webView) {
        // Two history entries make canGoBack true, so the first Back press has a page to return
        // to.
        shadowOf(webView).pushEntryToHistory(GameEnv.url);
        shadowOf(webView).pushEntryToHistory(SECOND_PAGE);
    }

    @Test
    public void startShowsTheGamePageFullScreen() {
        final WebView webView = (WebView) fragment().getView();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertEquals(GameEnv.url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        final WebView webView = (WebView) fragment().getView();
        visit(webView);
        // First Back: WebBackCallback finds history and goes back to the start page, and the
        // activity stays.
        this.app.get().onBackPressed();
        assertEquals(GameEnv.url, webView.getUrl());
        assertFalse(this.app.get().isFinishing());
        // Second Back: no history is left, so the callback disables itself and passes Back on,
        // which finishes the activity.
        this.app.get().onBackPressed();
        assertTrue(this.app.get().isFinishing());
    }

    @Test
    public void lifecycleReachesTheWebView() {
        final WebView webView = (WebView) fragment().getView();
        visit(webView);
        this.app.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // recreate destroys the old WebView and builds a new fragment view; the second page is
        // expected to survive at index 1 of the restored history.
        this.app.recreate();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        final WebGameFragment fragment = fragment();
        final WebView restored = (WebView) fragment.getView();
        assertNotSame(webView, restored);
        assertTrue(shadowOf(restored).wasOnResumeCalled());
        assertEquals(SECOND_PAGE, restored.copyBackForwardList().getItemAtIndex(1).getUrl());
        // The recreated fragment must be in WebUrlManager's listeners, and must be gone after
        // destroy.
        assertTrue(WebUrlManager.INSTANCE.listeners.contains(fragment));
        this.app.pause().stop().destroy();
        assertTrue(shadowOf(restored).wasDestroyCalled());
        assertFalse(WebUrlManager.INSTANCE.listeners.contains(fragment));
    }
}
