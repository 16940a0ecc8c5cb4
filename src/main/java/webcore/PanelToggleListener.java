package webcore;

import android.view.View;
import android.widget.TextView;

/**
 * Hides the key overlay when it shows and shows it when hidden. The toggle's label says what a
 * click does next.
 */
public final class PanelToggleListener implements View.OnClickListener {
    private final View overlay;
    private final TextView toggle;

    public PanelToggleListener(final View overlay, final TextView toggle) {
        this.overlay = overlay;
        this.toggle = toggle;
    }

    @Override
    public void onClick(final View view) {
        // Any state but VISIBLE, such as INVISIBLE, counts as hidden, and the click makes the
        // overlay VISIBLE.
        final boolean shown = this.overlay.getVisibility() == View.VISIBLE;
        this.overlay.setVisibility(shown ? View.GONE : View.VISIBLE);
        // The first label is set after hiding and the second after showing.
        this.toggle.setText(shown ? "\u663e\u793a" : "\u9690\u85cf");
    }
}
