/*
 * Keeps one shared list of UrlListener objects in INSTANCE. Adding twice stores duplicates, and
 * remove drops only the first equal entry, so each add needs its own remove.
 */
package com.webgame.wrapper.x.core;

import java.util.ArrayList;
import java.util.List;

import app.webview.UrlListener;

/**
 * Holds the listeners of the game's URLs.
 */
public final class WebUrlManager {
    public static final WebUrlManager INSTANCE = new WebUrlManager();
    public final List<UrlListener> listeners = new ArrayList<>();

    public void addListener(final UrlListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final UrlListener listener) {
        this.listeners.remove(listener);
    }
}
