/*
 * Drives ResultActivity through the EngineScreens helpers. One test covers listing, a single
 * uninstall and a round trip through WhiteListActivity, and the other covers the clear-all button,
 * which acts only on a second tap within three seconds.
 */
package com.cyroza.engine.ui;

import static com.cyroza.engine.ui.EngineScreens.*;
import static com.taltezo.antivirus.free.Waits.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyroza.engine.security.AppBuild;
import com.taltezo.antivirus.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void listsLevelOneAppsUninstallsOneWhiteListGivesOneBack() throws Exception {
        // Three apps are stored at level 1, but "ex.gone" is not installed, so the black group
        // counts 2. The only risky app, "ex.r", is white-listed, so no risky group is shown and
        // there is one group.
        store("ex.a", 1, DATA, false);
        store("ex.b", 1, DATA, false);
        store("ex.gone", 1, null, false);
        store("ex.r", 2, DATA, true);
        AppBuild.StartActivity(context);
        ResultActivity screen = open(shadowOf(context).getNextStartedActivity());
        assertEquals(1, screen.adapter.getGroupCount());
        assertTitle(screen, 0, R.string.avl_black, 2);

        // The first child's button uninstalls "ex.a". Because uninstall() removes the package, the
        // title drops from 2 to 1.
        screen.adapter.getChildView(0, 0, false, null, screen.expandableList).findViewById(R.id.restlu_btn).performClick();
        assertEquals("ex.a 2", uninstall(screen, true));
        assertTitle(screen, 0, R.string.avl_black, 1);

        // The title button opens a popup whose single item starts WhiteListActivity for a result.
        screen.findViewById(R.id.titlr_btn).performClick();
        screen.popupMenu.getContentView().findViewById(R.id.popup_item).performClick();
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        WhiteListActivity whiteList = Robolectric.buildActivity(WhiteListActivity.class, started.intent).setup().get();
        until(() -> whiteList.adapter != null);
        // The first row's button takes "ex.r", the only white-listed app, off the list.
        whiteList.adapter.getView(0, null, whiteList.whiteListView).findViewById(R.id.w_item_btn).performClick();
        whiteList.findViewById(R.id.titlr_img).performClick();
        // WhiteListActivity's result code is passed back by hand. Once ResultActivity handles it,
        // "ex.r" appears again as group 1 with a count of 1.
        shadowOf(screen).receiveResult(started.intent, shadowOf(whiteList).getResultCode(), null);
        until(() -> screen.adapter != null);
        assertTitle(screen, 1, R.string.avl_risky, 1);
    }

    @Test
    public void clearAllOnSecondTapIn3sSkipsSystemAppsAndGoesOnAfterCancel() throws Exception {
        store("ex.x", 1, DATA, false);
        store("ex.sys", 1, "/system/app/", false);
        store("ex.z", 1, DATA, false);
        // ResultActivity needs no intent to list the stored apps.
        ResultActivity screen = open(null);

        screen.disposeButton.performClick();
        // Idling a full three seconds ends the window, so the second tap only arms the button
        // again and no uninstall is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.disposeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // This tap comes right after the one before, so it counts as the confirming second tap.
        screen.disposeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "ex.sys" lives under /system/app/ and is skipped. Each uninstall starts only after the
        // previous one is answered, and declining "ex.x" does not stop "ex.z" from being asked
        // next.
        assertEquals("ex.x 2", uninstall(screen, false));
        assertEquals("ex.z 2", uninstall(screen, true));
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Two apps remain: "ex.x", whose uninstall was declined, and the skipped "ex.sys".
        assertEquals(2, screen.adapter.getApps().size());
    }
}
