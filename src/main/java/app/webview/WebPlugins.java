package app.webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Plugin-supplied entries for the fragment's registries. No plugin ships with the app, so each
 * collection is empty.
 */
public final class WebPlugins {
    /**
     * Each collection is created on first access. The same instance is then returned to every
     * caller.
     */
    public static final Lazy<List<Object>> handlers = LazyKt.lazy(ArrayList::new);
    public static final Lazy<List<Object>> interceptors = LazyKt.lazy(ArrayList::new);
    public static final Lazy<List<Object>> urlLaunchers = LazyKt.lazy(ArrayList::new);
    public static final Lazy<Map<Object, Object>> plugins = LazyKt.lazy(HashMap::new);
}
