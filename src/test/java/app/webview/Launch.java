/*
 * Starts the app under Robolectric from its launcher intent and prints its view tree, one line per
 * view. The start method resolves the launch intent through the package manager, creates the named
 * activity with that intent, and runs it through setup. It then hands the content root to print.
 * Print walks the tree depth first and indents each level by two more spaces.
 */
package app.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.webgame.wrapper.x.core.data.WebKeyMapEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as Android does, through the manifest's launcher activity, and prints what the
 * screen shows. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no launcher activity is declared, so the
        // next statement would then fail with a NullPointerException.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() moves the activity through create, start and resume, so the layout is attached
        // before printing.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content), "");
    }

    static void print(final View view, final String indent) {
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + " at " + view.getLeft() + "," + view.getTop() + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
        if (view instanceof WebView) {
            line += " loaded " + shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof TextView) {
            line += " label \"" + ((TextView) view).getText() + "\"";
        }
        // A List tag is read as key entities for a key overlay; an element of any other type
        // throws ClassCastException here.
        if (view.getTag() instanceof List) {
            line += " keys";
            for (final Object key : (List) view.getTag()) {
                line += " " + ((WebKeyMapEntity.WebKeyEntity) key).getKeyCode();
            }
        }
        System.out.println(line);
        // WebView is itself a ViewGroup, so this exclusion stops the walk at it instead of listing
        // its internal children.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
