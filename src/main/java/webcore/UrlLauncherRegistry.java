package webcore;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL launchers in the order added. The first launcher that takes a URL wins.
 */
public final class UrlLauncherRegistry {
    private final List<UrlLauncher> launchers = new ArrayList<>();

    public void add(final UrlLauncher launcher) {
        this.launchers.add(launcher);
    }

    public boolean launch(final Context context, final String url) {
        // With no launchers, or none taking the URL, the result is false and the WebView loads the
        // URL itself.
        for (final UrlLauncher launcher : this.launchers) {
            if (launcher.launch(context, url)) {
                return true;
            }
        }
        return false;
    }
}
