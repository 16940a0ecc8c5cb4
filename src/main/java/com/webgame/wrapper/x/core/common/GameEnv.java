package com.webgame.wrapper.x.core.common;

/**
 * The game's environment.
 */
public final class GameEnv {
    /** The start address: the app's bundled start page, served by DefaultRequestHandler. */
    public static String url = "https://appassets.androidplatform.net/assets/index.html";
}
