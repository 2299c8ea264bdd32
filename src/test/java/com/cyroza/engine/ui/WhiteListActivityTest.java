/*
 * Checks that WhiteListActivity shows only white-listed apps that are still installed and drops
 * the rest from the stored white list. It also checks that the dispose button clears the whole
 * list only on its second tap and hides itself, and that back returns result code 5.
 */
package com.cyroza.engine.ui;

import static com.cyroza.engine.ui.EngineScreens.*;
import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.cyroza.engine.security.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {
    @Test
    public void listsInstalledAppsDropsUninstalledOnesRemovesAllOnSecondTap() throws Exception {
        store("ex.w1", 1, DATA, true);
        store("ex.gone", 1, null, true);
        store("ex.w2", 2, DATA, true);
        // A separate store handle reads what the activity writes.
        ScanResult store = new ScanResult(RuntimeEnvironment.getApplication());

        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        until(() -> screen.adapter != null && screen.adapter.getCount() == 2);
        // "ex.gone" is missing from the stored list, not just from the screen, so opening the
        // screen prunes apps that are no longer installed.
        assertEquals("[ex.w1, ex.w2]", store.getWhiteList().toString());

        screen.disposeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap removes nothing.
        assertEquals(2, store.getWhiteList().size());
        screen.disposeButton.performClick();
        until(() -> screen.adapter.getCount() == 0);
        assertEquals(0, store.getWhiteList().size());
        // Once the list is empty, the dispose button is hidden.
        assertEquals(View.GONE, screen.disposeButton.getVisibility());

        // Back is sent as a key event through onKeyDown, so the result code it sets is what gets
        // checked.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(5, shadowOf(screen).getResultCode());
    }
}
