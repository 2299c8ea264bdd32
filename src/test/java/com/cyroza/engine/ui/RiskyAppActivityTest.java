/*
 * Checks that a risky row of ResultActivity opens RiskyAppActivity over the installed, not
 * white-listed apps whose level is not 1. It also checks that the clear-all there uninstalls those
 * apps with request code 3 and that the new count is handed back to ResultActivity's header.
 */
package com.cyroza.engine.ui;

import static com.cyroza.engine.ui.EngineScreens.*;
import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltezo.antivirus.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RiskyAppActivityTest {
    @Test
    public void riskyEntryListsOtherLevelsClearsThemAndBackHandsOverTheCount() throws Exception {
        // Of the six stored apps, "ex.bad" is level 1, "ex.gone" is not installed and "ex.ignored"
        // is white-listed. That leaves "ex.r1", "ex.sys" and the level-3 "ex.r2" in the risky
        // count of 3.
        store("ex.bad", 1, DATA, false);
        store("ex.r1", 2, DATA, false);
        store("ex.sys", 2, "/system/app/", false);
        store("ex.r2", 3, DATA, false);
        store("ex.gone", 2, null, false);
        store("ex.ignored", 2, DATA, true);
        ResultActivity result = open(null);
        assertTitle(result, 1, R.string.avl_risky, 3);

        result.adapter.getChildView(1, 0, true, null, result.expandableList).findViewById(R.id.layout_c).performClick();
        IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        RiskyAppActivity risky = Robolectric.buildActivity(RiskyAppActivity.class, started.intent).setup().get();
        until(() -> risky.adapter != null);
        assertEquals(3, risky.adapter.getCount());

        // Two taps with no idling between them fall within the window and start the clear-all.
        risky.disposeButton.performClick();
        risky.disposeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "ex.sys" is skipped as a system path. Only "ex.r2" is removed, so the list goes from 3
        // to 2.
        assertEquals("ex.r1 3", uninstall(risky, false));
        assertEquals("ex.r2 3", uninstall(risky, true));
        assertEquals(2, risky.adapter.getCount());

        risky.backButton.performClick();
        // Both the result code and the result intent are handed back, and the header changes to 2
        // from that result.
        shadowOf(result).receiveResult(started.intent, shadowOf(risky).getResultCode(), shadowOf(risky).getResultIntent());
        assertTitle(result, 1, R.string.avl_risky, 2);
    }
}
