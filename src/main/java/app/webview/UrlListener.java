package app.webview;

/**
 * A listener that WebUrlManager holds. It declares nothing.
 */
public interface UrlListener {
}
