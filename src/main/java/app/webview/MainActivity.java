package app.webview;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import webcore.KeyMapManager;

/**
 * The launcher activity. It loads the key-map settings and shows the game fragment.
 */
public final class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyMapManager.load(this);
        // On recreation the fragment manager restores the fragment itself. Adding another here
        // would stack a second game page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebGameFragment()).commit();
        }
    }
}
