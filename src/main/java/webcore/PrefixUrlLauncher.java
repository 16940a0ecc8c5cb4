package webcore;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the URLs that start with its prefix in another app. The game page stays, even when no
 * app can open the URL.
 */
public final class PrefixUrlLauncher implements UrlLauncher {
    private final String prefix;

    public PrefixUrlLauncher(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean launch(final Context context, final String url) {
        if (!url.startsWith(this.prefix)) {
            return false;
        }
        try {
            // NEW_TASK lets this start an activity from any Context, not only an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final ActivityNotFoundException ignored) {
            // No app opens it; the game page stays as it is.
        }
        // Returns true even when no app opened the URL, so the URL never loads in the game page.
        return true;
    }
}
