package webcore;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.webgame.wrapper.x.core.data.WebKeyMapEntity;

import java.util.List;

/**
 * Turns touches on a key panel into key presses on the WebView. The control under the finger is
 * the child whose tag holds its key list: its keys go down on touch and up on release. In mode 0
 * (the rocker) the press follows the finger from one control to the next; in mode 1 (buttons) it
 * stays on the control where it began.
 */
public final class PanelTouchListener implements View.OnTouchListener {
    private final WebView webView;
    private final int mode;
    private View pressed;

    public PanelTouchListener(final WebView webView, final int mode) {
        this.webView = webView;
        this.mode = mode;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that begins outside every control presses nothing. In mode 0, a later
                // move onto a control presses it.
                press(controlAt((ViewGroup) view, event));
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == 0) {
                    final View control = controlAt((ViewGroup) view, event);
                    // Keys are sent again only when the control changes. Moving off all controls
                    // releases the press.
                    if (control != this.pressed) {
                        release();
                        press(control);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        // Always consumes the event, so the panel keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Only children tagged with a List count as controls. The event's coordinates and the child
     * bounds are both in the panel's frame.
     */
    private static View controlAt(final ViewGroup panel, final MotionEvent event) {
        // The last child is drawn on top, so it is asked first.
        for (int i = panel.getChildCount() - 1; i >= 0; i--) {
            final View child = panel.getChildAt(i);
            if (child.getTag() instanceof List && event.getX() >= child.getLeft() && event.getX() < child.getRight()
                    && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void press(final View control) {
        this.pressed = control;
        send(KeyEvent.ACTION_DOWN);
    }

    private void release() {
        // The keys go up before pressed is cleared, since send reads them from it.
        send(KeyEvent.ACTION_UP);
        this.pressed = null;
    }

    private void send(final int action) {
        if (this.pressed == null) {
            return;
        }
        // Keys are sent in list order, so a two-key control presses both. An empty list sends
        // nothing.
        for (final Object key : (List) this.pressed.getTag()) {
            this.webView.dispatchKeyEvent(new KeyEvent(action, ((WebKeyMapEntity.WebKeyEntity) key).getKeyCode()));
        }
    }
}
