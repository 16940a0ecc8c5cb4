/*
 * Builds a one-pointer mouse event pair at the WebView's centre and dispatches it as touch input,
 * so the page sees the secondary button pressed and released.
 */
package webcore;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Sends a right (secondary-button) mouse click to the centre of the WebView.
 */
public final class RightClickListener implements View.OnClickListener {
    private final WebView webView;

    public RightClickListener(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(final View view) {
        final long time = SystemClock.uptimeMillis();
        final MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        final MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Centre in view-local coordinates: a 1080 by 720 view gives (540, 360).
        coords.x = this.webView.getWidth() / 2f;
        coords.y = this.webView.getHeight() / 2f;
        for (final int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time, so the click has no duration; BUTTON_SECONDARY with
            // SOURCE_MOUSE marks it as a right mouse button, not a finger.
            final MotionEvent event = MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] {properties},
                    new MotionEvent.PointerCoords[] {coords}, 0, MotionEvent.BUTTON_SECONDARY, 1f, 1f, 0, 0,
                    InputDevice.SOURCE_MOUSE, 0);
            this.webView.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch, which returns it to MotionEvent's
            // pool.
            event.recycle();
        }
    }
}
