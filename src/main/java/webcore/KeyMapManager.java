package webcore;

import android.content.Context;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.webgame.wrapper.x.core.data.WebKeyMapEntity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The key-map settings, read from the asset keymap.json. Without that asset key mapping stays off.
 */
public final class KeyMapManager {
    public static boolean enabled;
    public static WebKeyMapEntity keyMap;

    public static void load(final Context context) {
        // Only an IOException turns mapping off. In that case keyMap keeps whatever value it had
        // before.
        try (Reader reader = new InputStreamReader(context.getAssets().open("keymap.json"), StandardCharsets.UTF_8)) {
            keyMap = new Gson().fromJson(reader, WebKeyMapEntity.class);
            enabled = true;
        } catch (final IOException e) {
            enabled = false;
        }
    }

    /** Converts dip to pixels; the caller truncates. */
    public static float dpToPx(final Context context, final float dp) {
        // For example, 48 dp at density 2.0 gives 96.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
