/*
 * Tests the key overlay that the game fragment adds beside the WebView, using the shipped
 * keymap.json. The tests check which controls appear with which labels and key codes, and how
 * panel touches turn into key events. They also cover the right-click button, the show and hide
 * toggle, and that unknown control names or disabled mapping add nothing.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.webgame.wrapper.x.core.data.WebKeyMapEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webcore.KeyMapManager;
import webcore.PanelTouchListener;

/** The key overlay, from the app's start with the keymap.json it ships. */
@RunWith(RobolectricTestRunner.class)
public class KeyOverlayTest {
    /**
     * Each test gets a newly started MainActivity, which also loads keymap.json into
     * KeyMapManager.
     */
    private final ViewGroup content = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
    /**
     * The indices fix the view order the tests expect: content child 0 is the WebView, 1 the
     * overlay, 2 the toggle; inside the overlay, 0 is the rocker, 1 the buttons and 2 the
     * right-click panel.
     */
    private final ViewGroup overlay = (ViewGroup) this.content.getChildAt(1);
    private final ViewGroup rocker = (ViewGroup) this.overlay.getChildAt(0);
    private final ViewGroup buttons = (ViewGroup) this.overlay.getChildAt(1);

    /** A WebView that records the keys it is sent, since Robolectric's WebView swallows them. */
    private static final class KeyRecorder extends WebView {
        final List<String> sent = new ArrayList<>();

        KeyRecorder(final Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            // Records strings such as "down 54" or "up 54", so a test can compare the whole
            // sequence at once.
            this.sent.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
            return true;
        }
    }

    private static String describe(final View control) {
        // Rocker arrows are not TextViews, so their description starts empty and reads like " 19".
        String text = control instanceof TextView ? ((TextView) control).getText() + "" : "";
        for (final Object key : (List) control.getTag()) {
            text += " " + ((WebKeyMapEntity.WebKeyEntity) key).getKeyCode();
        }
        return text;
    }

    private static List<String> describeAll(final ViewGroup panel) {
        final List<String> controls = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            controls.add(describe(panel.getChildAt(i)));
        }
        return controls;
    }

    /** Touches the panel at the centre of one of its controls. */
    private static void touch(final PanelTouchListener listener, final ViewGroup panel, final int action, final int control) {
        final View child = panel.getChildAt(control);
        final long time = SystemClock.uptimeMillis();
        // Aims at the control's centre in the panel's coordinates, the same frame in which
        // PanelTouchListener checks getLeft, getRight, getTop and getBottom.
        listener.onTouch(panel, MotionEvent.obtain(time, time, action, (child.getLeft() + child.getRight()) / 2f,
                (child.getTop() + child.getBottom()) / 2f, 0));
    }

    @Test
    public void overlayShowsTheKeyMap() {
        // Controls appear in keymap order; each rocker arrow has one key, and each button shows
        // its label and then its key code.
        assertEquals(Arrays.asList(" 19", " 20", " 21", " 22"), describeAll(this.rocker));
        assertEquals(Arrays.asList("Space 62", "Z 54", "X 52", "C 31", "Esc 111"), describeAll(this.buttons));
        assertEquals("RightClick", ((TextView) ((ViewGroup) this.overlay.getChildAt(2)).getChildAt(0)).getText());
        assertEquals("\u9690\u85cf", ((TextView) this.content.getChildAt(2)).getText());
    }

    @Test
    public void buttonsSendTheirKeysAndTheRockerFollowsTheFinger() {
        final KeyRecorder recorder = new KeyRecorder(this.content.getContext());
        final PanelTouchListener buttonsListener = new PanelTouchListener(recorder, 1);
        // Mode 1: the move onto control 2 is ignored, so only control 1's key goes down and then
        // up.
        touch(buttonsListener, this.buttons, MotionEvent.ACTION_DOWN, 1);
        touch(buttonsListener, this.buttons, MotionEvent.ACTION_MOVE, 2);
        touch(buttonsListener, this.buttons, MotionEvent.ACTION_UP, 2);
        assertEquals(Arrays.asList("down 54", "up 54"), recorder.sent);
        recorder.sent.clear();
        final PanelTouchListener rockerListener = new PanelTouchListener(recorder, 0);
        // Mode 0: moving from control 0 to control 3 releases the first key before pressing the
        // next one.
        touch(rockerListener, this.rocker, MotionEvent.ACTION_DOWN, 0);
        touch(rockerListener, this.rocker, MotionEvent.ACTION_MOVE, 3);
        touch(rockerListener, this.rocker, MotionEvent.ACTION_UP, 3);
        assertEquals(Arrays.asList("down 19", "up 19", "down 22", "up 22"), recorder.sent);
    }

    @Test
    public void rightClickSendsASecondaryMouseClick() {
        final List<Integer> events = new ArrayList<>();
        // The listener on the WebView sees the dispatched events; List.add returns true, which
        // marks each event handled.
        this.content.getChildAt(0).setOnTouchListener((view, event) -> {
            assertTrue(event.isFromSource(InputDevice.SOURCE_MOUSE));
            assertEquals(MotionEvent.BUTTON_SECONDARY, event.getButtonState());
            return events.add(event.getActionMasked());
        });
        // A click on the right-click panel must give exactly one down and one up, in that order.
        this.overlay.getChildAt(2).performClick();
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), events);
    }

    @Test
    public void toggleHidesAndShowsTheOverlay() {
        final TextView toggle = (TextView) this.content.getChildAt(2);
        // Each click flips the overlay between GONE and VISIBLE and swaps the toggle between its
        // two labels.
        toggle.performClick();
        assertEquals(View.GONE, this.overlay.getVisibility());
        assertEquals("\u663e\u793a", toggle.getText());
        toggle.performClick();
        assertEquals(View.VISIBLE, this.overlay.getVisibility());
        assertEquals("\u9690\u85cf", toggle.getText());
    }

    /** Shows the game fragment in an activity of its own with the given key map. */
    private static ViewGroup showWith(final boolean enabled, final String keyMap) {
        // The fields are static, so these values override what MainActivity loaded; they are set
        // before the fragment is added, so its view is built from them.
        KeyMapManager.enabled = enabled;
        KeyMapManager.keyMap = new Gson().fromJson(keyMap, WebKeyMapEntity.class);
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow builds the fragment's view at once, so the returned content already holds it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebGameFragment()).commitNow();
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void unknownNamesAndKeyMappingOffAddNothing() {
        // Gson's lenient parsing accepts the unquoted names and single quotes. Of the names "up"
        // and "LEFT", the test expects only one to give a rocker control.
        final String keyMap = "{showRockerPanel: true, rockerPanel: [{name: 'up', keys: []}, {name: 'LEFT', keys: []}]}";
        final ViewGroup withMapping = showWith(true, keyMap);
        assertEquals(1, ((ViewGroup) ((ViewGroup) withMapping.getChildAt(1)).getChildAt(0)).getChildCount());
        // With mapping off, content holds only the WebView: no overlay and no toggle.
        assertEquals(1, showWith(false, keyMap).getChildCount());
    }
}
