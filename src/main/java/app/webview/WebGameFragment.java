/*
 * Hosts a browser game in a WebView and, when key mapping is turned on, lays touch controls over
 * it. The constructor builds the interceptor chain, handler registry and URL launcher registry
 * from WebPlugins, then adds built-in defaults after the plugin entries. onCreateView makes the
 * binding, and onViewCreated then sets up back handling, WebView settings and the client, restores
 * saved history or loads GameEnv.url, and registers with WebUrlManager. If any panel is enabled in
 * KeyMapManager.keyMap, it also builds an overlay plus a toggle button in the activity's content
 * view. The pause, resume and save callbacks pass through to the WebView, and onDestroyView undoes
 * the registration, the WebView and the overlay.
 */
package app.webview;

import webcore.CtrlKeySpec;
import webcore.DefaultRequestHandler;
import webcore.FallbackLoader;
import webcore.InterceptorChain;
import webcore.KeyMapManager;
import webcore.MatchMode;
import webcore.MatchingInterceptor;
import webcore.PanelToggleListener;
import webcore.PanelTouchListener;
import webcore.PrefixUrlLauncher;
import webcore.RequestHandlerInterceptor;
import webcore.RequestMatcher;
import webcore.RightClickListener;
import webcore.RockerKeySpec;
import webcore.HandlerRegistry;
import webcore.UrlInterceptor;
import webcore.UrlLauncher;
import webcore.UrlLauncherRegistry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.webgame.wrapper.x.core.WebUrlManager;
import com.webgame.wrapper.x.core.common.GameEnv;
import com.webgame.wrapper.x.core.data.WebKeyMapEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import databinding.WebViewBinding;

/**
 * Acts as a URL listener that WebUrlManager knows about only while the fragment's view exists,
 * between onViewCreated and onDestroyView.
 */
public final class WebGameFragment extends Fragment implements UrlListener {
    /**
     * Set in onCreateView and null before it; every later callback reaches the WebView through
     * binding.root, so none of them may run before the view is created.
     */
    public WebViewBinding binding;
    /**
     * The three registries are public and final, built once per fragment instance in the
     * constructor, so they exist before any view and survive view re-creation.
     */
    public final InterceptorChain interceptors;
    public final HandlerRegistry handlers;
    public final UrlLauncherRegistry urlLaunchers;
    // The key overlay and its toggle, which sit in the activity's content view until this view goes.
    private final List<View> overlayViews = new ArrayList<>();


    public WebGameFragment() {

        // The registry starts from an empty list, so after the loop it holds at most one entry,
        // however many plugin handlers exist.
        this.handlers = new HandlerRegistry(new ArrayList<>());
        final Iterator iterator = WebPlugins.handlers.getValue().iterator();
        while (iterator.hasNext()) {
            // Each entry is checked, then a single null handler is registered.
            Objects.requireNonNull(iterator.next());
            final List handlerList = this.handlers.handlers;
            if (!handlerList.contains(null)) {
                handlerList.add(null);
            }
        }
        // Plugin interceptors are added first; the request-handler and matching/fallback
        // interceptors follow them in the chain's list.
        final InterceptorChain interceptors = this.interceptors = new InterceptorChain();
        final Iterator interceptorIterator = WebPlugins.interceptors.getValue().iterator();
        while (interceptorIterator.hasNext()) {
            interceptors.add((UrlInterceptor) interceptorIterator.next());
        }
        interceptors.add(new RequestHandlerInterceptor(new DefaultRequestHandler()));
        interceptors.add(new MatchingInterceptor(new RequestMatcher(MatchMode.DEFAULT), new FallbackLoader()));

        final UrlLauncherRegistry urlLaunchers = this.urlLaunchers = new UrlLauncherRegistry();
        final Iterator launcherIterator = WebPlugins.urlLaunchers.getValue().iterator();
        while (launcherIterator.hasNext()) {
            urlLaunchers.add((UrlLauncher) launcherIterator.next());
        }

        urlLaunchers.add(new PrefixUrlLauncher("steam://"));
        urlLaunchers.add(new PrefixUrlLauncher("https://www.youtube.com"));
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {

        // Inflates without attaching, because the fragment manager adds the returned view itself;
        // attaching here as well would give it two parents.
        final View root = layoutInflater.inflate(R.layout.web_view, viewGroup, false);
        if (root != null) {
            // The layout's root is the WebView itself, so the same view is passed as both the root
            // and the web view of the binding.
            this.binding = new WebViewBinding((WebView) root, (WebView) root, 0);
            return root;
        }
        // Only reached when inflation yields no view, which would leave binding null for every
        // later callback.
        throw new NullPointerException("rootView");
    }

    @Override
    public final void onDestroyView() {
        // The listener is unregistered before the WebView is destroyed, so WebUrlManager keeps no
        // reference to this fragment once its WebView is gone.
        super.onDestroyView();
        WebUrlManager.INSTANCE.removeListener(this);
        this.binding.root.destroy();
        // Overlay and toggle live in the activity's content view, not in this fragment's view, so
        // they outlive the WebView unless removed here by hand.
        for (final View overlayView : this.overlayViews) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        // Clearing the list lets a later onViewCreated start with a fresh pair without removing
        // old views a second time.
        this.overlayViews.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pausing the WebView stops its timers and media while the fragment is paused; onResume
        // reverses this.
        this.binding.root.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.binding.root.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        // Writes the WebView's back/forward history into the bundle; onViewCreated reads it back
        // through restoreState.
        this.binding.root.saveState(bundle);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Back presses go through the host activity's dispatcher when an activity is attached;
        // otherwise no callback is added.
        final androidx.fragment.app.FragmentActivity host = getActivity();
        OnBackPressedDispatcherOwner backPressedOwner;
        if (host == null) {
            backPressedOwner = null;
        }
        else {
            backPressedOwner = host;
        }
        if (backPressedOwner != null) {
            final OnBackPressedDispatcher onBackPressedDispatcher = backPressedOwner.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null) {
                final LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                if (lifecycleOwner == null) {
                    throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
                }
                // The callback is tied to the view's lifecycle owner, so the dispatcher drops it
                // when the view is destroyed and a re-created view adds a fresh one.
                onBackPressedDispatcher.addCallback(lifecycleOwner, new WebBackCallback(this));
            }
        }

        // CookieManager is process-wide, so this turns cookie acceptance on for every WebView in
        // the app, not only this one.
        CookieManager.getInstance().setAcceptCookie(true);

        WebView webView = this.binding.root;
        final WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        // GameWebViewClient gets the fragment itself, so it can reach the public registries above.
        webView.setWebViewClient(new GameWebViewClient(this));
        // The start address comes from GameEnv.url when no saved page history is restored.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            // restoreState returns null when the bundle holds no usable history; in that case, and
            // on a first creation, the game starts from GameEnv.url.
            webView.loadUrl(GameEnv.url);
        }
        // requireActivity throws IllegalStateException if the fragment is detached, which stops
        // setup before any plugin or listener work.
        requireActivity();
        final Iterator iterator = WebPlugins.plugins.getValue().entrySet().iterator();
        if (iterator.hasNext()) {
            Objects.requireNonNull(((Map.Entry) iterator.next()).getValue());
            // Any registered entry ends here with a NullPointerException.
            throw null;
        }

        // The listener is registered after the page load starts. onDestroyView() removes it and
        // destroys the WebView.
        WebUrlManager.INSTANCE.addListener(this);

        final androidx.fragment.app.FragmentActivity host2 = getActivity();
        Activity activity;
        if (host2 == null) {
            activity = null;
        }
        else {
            activity = host2;
        }
        if (activity != null) {
            // With mapping off, or all three panels hidden, the method returns here and no overlay
            // or toggle is added.
            if (KeyMapManager.enabled) {
                WebKeyMapEntity keyMap = KeyMapManager.keyMap;
                if (!keyMap.getShowCtrlPanel()) {
                    keyMap = KeyMapManager.keyMap;
                    if (!keyMap.getShowRockerPanel()) {
                        keyMap = KeyMapManager.keyMap;
                        if (!keyMap.getShowRightClickPanel()) {
                            return;
                        }
                    }
                }

                // The overlay goes into the activity's content frame, so it draws above this
                // fragment's WebView rather than inside it.
                final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                final Context context = webView.getContext();
                final FrameLayout overlay = new FrameLayout(context);
                // The overlay root covers the whole content area.
                overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Rocker panel: 180 by 188 dp, at the bottom-start corner with 8 dp margins.
                WebKeyMapEntity rockerPanel = KeyMapManager.keyMap;
                if (rockerPanel.getShowRockerPanel()) {
                    rockerPanel = KeyMapManager.keyMap;
                    final List<WebKeyMapEntity.WebPanelKeyEntity> rockerKeys = rockerPanel.getRockerPanel();
                    if (rockerKeys == null) {
                        // A null key list ends the whole method, so nothing at all is attached to
                        // the content view, even if the control or right-click panel is enabled.
                        return;
                    }
                    final FrameLayout rockerPanelView = new FrameLayout(context);
                    final int rockerPanelWidth = (int) KeyMapManager.dpToPx(context, 180.0f);
                    final FrameLayout.LayoutParams rockerPanelParams = new FrameLayout.LayoutParams(rockerPanelWidth, (int) KeyMapManager.dpToPx(context, 188.0f));
                    rockerPanelParams.gravity = Gravity.BOTTOM | Gravity.START;
                    rockerPanelParams.setMarginStart((int) KeyMapManager.dpToPx(context, 8.0f));
                    rockerPanelParams.bottomMargin = (int) KeyMapManager.dpToPx(context, 8.0f);
                    for (final WebKeyMapEntity.WebPanelKeyEntity webPanelKeyEntity : rockerKeys) {
                        RockerKeySpec keySpec;
                        // Only UP, DOWN, LEFT and RIGHT make a view; other names give a null spec
                        // and are skipped.
                        switch (webPanelKeyEntity.getName()) {
                            default:
                                keySpec = null;
                                break;
                            case "RIGHT":
                                // Horizontal arrows are 80 by 48 dp and vertical ones 48 by 80 dp.
                                // Each scale type pushes the image toward the panel centre, so
                                // RIGHT uses FIT_START and LEFT uses FIT_END.
                                keySpec = new RockerKeySpec(Gravity.CENTER_VERTICAL | Gravity.END, R.drawable.arrow_right, KeyMapManager.dpToPx(context, 80.0f), KeyMapManager.dpToPx(context, 48.0f), ImageView.ScaleType.FIT_START);
                                break;
                            case "LEFT":
                                keySpec = new RockerKeySpec(Gravity.CENTER_VERTICAL | Gravity.START, R.drawable.arrow_left, KeyMapManager.dpToPx(context, 80.0f), KeyMapManager.dpToPx(context, 48.0f), ImageView.ScaleType.FIT_END);
                                break;
                            case "UP":
                                keySpec = new RockerKeySpec(Gravity.TOP | Gravity.CENTER_HORIZONTAL, R.drawable.arrow_up, KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 80.0f), ImageView.ScaleType.FIT_END);
                                break;
                            case "DOWN":
                                keySpec = new RockerKeySpec(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, R.drawable.arrow_down, KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 80.0f), ImageView.ScaleType.FIT_START);
                                break;
                        }
                        if (keySpec != null) {
                            final List<WebKeyMapEntity.WebKeyEntity> keys = webPanelKeyEntity.getKeys();
                            final ImageView imageView = new ImageView(context);
                            imageView.setImageResource(keySpec.imageRes);
                            imageView.setScaleType(keySpec.scaleType);
                            // The arrow's key list is stored as its view tag; the panel's touch
                            // listener below is the only one set, with the WebView and mode 0.
                            imageView.setTag(keys);
                            final int width = (int) keySpec.width;
                            final int height = (int) keySpec.height;
                            final FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(width, height);
                            arrowParams.gravity = keySpec.gravity;
                            rockerPanelView.addView(imageView, arrowParams);
                        }
                    }
                    rockerPanelView.setOnTouchListener(new PanelTouchListener(webView, 0));
                    overlay.addView(rockerPanelView, rockerPanelParams);
                }

                WebKeyMapEntity ctrlPanel = KeyMapManager.keyMap;
                if (ctrlPanel.getShowCtrlPanel()) {
                    ctrlPanel = KeyMapManager.keyMap;
                    final List<WebKeyMapEntity.WebPanelKeyEntity> ctrlKeys = ctrlPanel.getCtrlPanel();
                    if (ctrlKeys == null) {
                        return;
                    }
                    // Control panel: 220 by 160 dp at the bottom-end corner. B to E stay inside
                    // it: E spans 172 to 220 dp from the right, and B spans 108 to 156 dp from the
                    // bottom.
                    final FrameLayout ctrlPanelView = new FrameLayout(context);
                    final int ctrlPanelWidth = (int) KeyMapManager.dpToPx(context, 220.0f);
                    final FrameLayout.LayoutParams ctrlPanelParams = new FrameLayout.LayoutParams(ctrlPanelWidth, (int) KeyMapManager.dpToPx(context, 160.0f));
                    ctrlPanelParams.gravity = Gravity.BOTTOM | Gravity.END;
                    // On a density-2 screen, this 24 dp margin comes out as 48 px,
                    // the same result dpToPx would give.
                    ctrlPanelParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics()));
                    ctrlPanelParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());
                    for (final WebKeyMapEntity.WebPanelKeyEntity webPanelKeyEntity : ctrlKeys) {
                        final String name = webPanelKeyEntity.getName();
                        final String label = webPanelKeyEntity.getLabel();
                        CtrlKeySpec keySpec;
                        // Only names A to E produce a button; others are skipped. A is the 100 dp
                        // main button at the corner. B to E are 48 dp buttons offset by their
                        // right and bottom margins. For example, E sits 172 dp from the right and
                        // 12 dp from the bottom.
                        switch (name) {
                            case "A": {
                                // A uses 24 sp text and the other buttons use 14 sp, since
                                // setTextSize takes scaled pixels by default.
                                keySpec = new CtrlKeySpec(label, 24.0f, KeyMapManager.dpToPx(context, 0.0f), KeyMapManager.dpToPx(context, 0.0f), KeyMapManager.dpToPx(context, 100.0f), KeyMapManager.dpToPx(context, 100.0f));
                                break;
                            }
                            case "B": {
                                keySpec = new CtrlKeySpec(label, 14.0f, KeyMapManager.dpToPx(context, 12.0f), KeyMapManager.dpToPx(context, 108.0f), KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 48.0f));
                                break;
                            }
                            case "C": {
                                keySpec = new CtrlKeySpec(label, 14.0f, KeyMapManager.dpToPx(context, 85.0f), KeyMapManager.dpToPx(context, 86.0f), KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 48.0f));
                                break;
                            }
                            case "D": {
                                keySpec = new CtrlKeySpec(label, 14.0f, KeyMapManager.dpToPx(context, 110.0f), KeyMapManager.dpToPx(context, 20.0f), KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 48.0f));
                                break;
                            }
                            case "E": {
                                keySpec = new CtrlKeySpec(label, 14.0f, KeyMapManager.dpToPx(context, 172.0f), KeyMapManager.dpToPx(context, 12.0f), KeyMapManager.dpToPx(context, 48.0f), KeyMapManager.dpToPx(context, 48.0f));
                                break;
                            }
                            default: {
                                keySpec = null;
                                break;
                            }
                        }
                        if (keySpec != null) {
                            final List<WebKeyMapEntity.WebKeyEntity> keys = webPanelKeyEntity.getKeys();
                            final TextView textView = new TextView(context);
                            textView.setText(keySpec.label);
                            textView.setTextSize(keySpec.textSize);
                            // As with the arrows, the key list rides on the view tag, and touch
                            // handling is set on the panel with mode 1 rather than on each button.
                            textView.setTag(keys);
                            textView.setBackground(ContextCompat.getDrawable(context, R.drawable.key_background));
                            textView.setTextColor(ContextCompat.getColor(context, R.color.key_text));
                            textView.setGravity(Gravity.CENTER);
                            final int width = (int) keySpec.width;
                            final int height = (int) keySpec.height;
                            final FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(width, height);
                            // Every button anchors to the panel's bottom-right corner, so its
                            // margins measure its distance from that corner.
                            buttonParams.gravity = Gravity.BOTTOM | Gravity.END;
                            buttonParams.bottomMargin = (int) keySpec.bottomMargin;
                            buttonParams.rightMargin = (int) keySpec.rightMargin;
                            ctrlPanelView.addView(textView, buttonParams);
                        }
                    }
                    ctrlPanelView.setOnTouchListener(new PanelTouchListener(webView, 1));
                    overlay.addView(ctrlPanelView, ctrlPanelParams);
                }

                WebKeyMapEntity rightPanel = KeyMapManager.keyMap;
                if (rightPanel.getShowRightClickPanel()) {
                    // Right-click panel: 100 by 100 dp with the same 24 dp bottom-end margins as
                    // the control panel. If both are shown, it covers the same corner square as
                    // button A and, being added later, is drawn on top of it.
                    final FrameLayout rightClickPanelView = new FrameLayout(context);
                    final int rightClickPanelWidth = (int) KeyMapManager.dpToPx(context, 100.0f);
                    final FrameLayout.LayoutParams rightClickPanelParams = new FrameLayout.LayoutParams(rightClickPanelWidth, (int) KeyMapManager.dpToPx(context, 100.0f));
                    rightClickPanelParams.gravity = Gravity.BOTTOM | Gravity.END;
                    rightClickPanelParams.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics()));
                    rightClickPanelParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.getResources().getDisplayMetrics());
                    final float bottomMargin = KeyMapManager.dpToPx(context, 0.0f);
                    final float rightMargin = KeyMapManager.dpToPx(context, 0.0f);
                    final float width = KeyMapManager.dpToPx(context, 100.0f);
                    final float height = KeyMapManager.dpToPx(context, 100.0f);
                    final TextView textView = new TextView(context);
                    textView.setText("RightClick");
                    textView.setTextSize(12.0f);
                    textView.setBackground(ContextCompat.getDrawable(context, R.drawable.key_background));
                    textView.setTextColor(ContextCompat.getColor(context, R.color.key_text));
                    textView.setGravity(Gravity.CENTER);
                    // The label fills the whole panel with zero margins. The click listener sits
                    // on the panel, and the TextView has no listener of its own, so taps anywhere
                    // in the square reach RightClickListener.
                    final FrameLayout.LayoutParams rightClickParams = new FrameLayout.LayoutParams((int) width, (int) height);
                    rightClickParams.gravity = Gravity.BOTTOM | Gravity.END;
                    rightClickParams.bottomMargin = (int) bottomMargin;
                    rightClickParams.rightMargin = (int) rightMargin;
                    rightClickPanelView.addView(textView, rightClickParams);
                    rightClickPanelView.setOnClickListener(new RightClickListener(webView));
                    overlay.addView(rightClickPanelView, rightClickPanelParams);
                }

                // Small semi-transparent button at the top that toggles the key overlay.
                final TextView toggle = new TextView(context);
                toggle.setText("\u9690\u85cf");
                toggle.setTextSize(10.0f);
                toggle.setBackground(ContextCompat.getDrawable(context, R.drawable.key_background));
                toggle.setTextColor(ContextCompat.getColor(context, R.color.key_text));
                toggle.setAlpha(0.3f);
                toggle.setGravity(Gravity.CENTER);
                final int toggleSize = (int) KeyMapManager.dpToPx(context, 36.0f);
                final FrameLayout.LayoutParams toggleParams = new FrameLayout.LayoutParams(toggleSize, (int) KeyMapManager.dpToPx(context, 36.0f));
                // The toggle sits 15 dp below the top edge.
                toggleParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                toggleParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, context.getResources().getDisplayMetrics());
                // The listener gets both the overlay and the toggle. Since the toggle is a sibling
                // of the overlay and not a child, changing the overlay's visibility leaves the
                // toggle on screen.
                toggle.setOnClickListener(new PanelToggleListener(overlay, toggle));
                // The overlay is added before the toggle, so the toggle draws above it where they
                // overlap.
                viewGroup.addView(overlay);
                viewGroup.addView(toggle, toggleParams);
                // Both views are recorded so that onDestroyView can take them out of the content
                // view.
                this.overlayViews.add(overlay);
                this.overlayViews.add(toggle);
            }
        }
    }
}
