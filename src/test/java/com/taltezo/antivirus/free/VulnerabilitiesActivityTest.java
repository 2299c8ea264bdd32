/*
 * Tests the vulnerability checklist screen. Its cards are built after the bundled assets are
 * copied to app storage, and each card has a defend button that opens a success dialog. Confirming
 * that dialog leads on to a rate prompt until the user has rated. Helpers walk the view tree to
 * find cards by id range and press buttons by their visible text, so the tests rely on strings
 * rather than button ids. Fixed entries saved through AppPrefs are skipped on the next start, and
 * when no card remains the no-vulnerabilities panel shows. The last test feeds a hand-written XML
 * file straight to the loader to check its API range filter.
 */
package com.taltezo.antivirus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltezo.antivirus.free.preferences.AppPrefs;
import com.taltezo.antivirus.free.utils.Utils;
import com.taltezo.antivirus.free.utils.Vulnerability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private VulnerabilitiesActivity start() {
        // Copies the bundled assets into app storage before the activity is built.
        Utils.copyAssets(context);
        return Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
    }

    /** The activity gives the cards the ids 2001 on. */
    private boolean isCard(View view) {
        // Ids 2001 to 2999 count as cards; for example, 2001 matches but 3000 does not. Every
        // other child of the layout, such as the panel, is ignored.
        return view.getId() > 2000 && view.getId() < 3000;
    }

    /** Titles of the cards still shown. */
    private List<String> cards(VulnerabilitiesActivity activity) {
        List<String> titles = new ArrayList<String>();
        ViewGroup main = activity.findViewById(R.id.vulnerabilities_layout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View card = main.getChildAt(i);
            // Visibility is checked, so a card that is only hidden counts as gone.
            if (isCard(card) && card.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) card.findViewById(R.id.tv_vulnerability_title1)).getText().toString());
            }
        }
        return titles;
    }

    private boolean click(View view, int textId) {
        // Depth-first search. A TextView matches only when it is shown and its text equals the
        // resource string, so hidden views with the same label are skipped.
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().equals(context.getString(textId))) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Stops at the first match, so at most one view is clicked per call.
                if (click(((ViewGroup) view).getChildAt(i), textId)) return true;
            }
        }
        // False tells the caller that no visible view carried that text.
        return false;
    }

    /** Defends the card, confirms the success dialog; returns the dialog, still open if it now asks to rate. */
    private Dialog defend(VulnerabilitiesActivity activity, String title) {
        ViewGroup main = activity.findViewById(R.id.vulnerabilities_layout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View card = main.getChildAt(i);
            if (isCard(card) && ((TextView) card.findViewById(R.id.tv_vulnerability_title1)).getText()
                    .toString().equals(title)) {
                // Each card with a matching title must have a visible defend button.
                assertTrue(click(card, R.string.defend));
            }
        }
        // The dialog is read once, so later clicks in the tests all act on this same dialog
        // object.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(click(dialog.getWindow().getDecorView(), R.string.ok));
        return dialog;
    }

    private View panel(VulnerabilitiesActivity activity) {
        return activity.findViewById(R.id.ll_novulnerabilities);
    }

    @Test
    public void newUserDefendsBothApplicableEntriesThenSeesNoVulnerabilities() {
        VulnerabilitiesActivity activity = start();
        // Two entries apply and neither is fixed yet; they appear in this order.
        assertEquals(List.of("Unknown sources", "Open Wi-Fi"), cards(activity));
        assertEquals(View.GONE, panel(activity).getVisibility());

        Dialog rate = defend(activity, "Unknown sources");
        // The user has not rated yet, so the dialog stays open after OK.
        assertTrue(rate.isShowing());
        assertTrue(click(rate.getWindow().getDecorView(), R.string.no_thanks));
        assertFalse(rate.isShowing());
        assertEquals(List.of("Open Wi-Fi"), cards(activity));
        assertEquals(View.GONE, panel(activity).getVisibility());
        // Declining leaves the rated flag false, so the next defend asks again.
        assertFalse(AppPrefs.getRatedApp(context));

        rate = defend(activity, "Open Wi-Fi");
        // Choosing share also sets the rated flag, as the next assertion checks.
        assertTrue(click(rate.getWindow().getDecorView(), R.string.share));
        assertTrue(AppPrefs.getRatedApp(context));
        assertEquals(List.of(), cards(activity));
        // With both cards gone, the panel becomes visible.
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
    }

    @Test
    public void rateOpensTheMarketAndARatedAppSkipsTheRateDialog() {
        VulnerabilitiesActivity activity = start();
        Dialog rate = defend(activity, "Unknown sources");
        assertTrue(click(rate.getWindow().getDecorView(), R.string.rate));
        // The rate choice starts a market intent for this package's details page.
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.getRatedApp(context));
        assertEquals(List.of("Open Wi-Fi"), cards(activity));

        Dialog success = defend(activity, "Open Wi-Fi");
        // Once the user has rated, OK closes the dialog without any rate prompt.
        assertFalse(success.isShowing());
        assertEquals(List.of(), cards(activity));
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
    }

    @Test
    public void fixedEntriesAreSkippedAndAllFixedShowsThePanel() {
        // Entries are matched by title, and a saved title is left out on the next start.
        AppPrefs.saveFixedVulnerability(context, "Open Wi-Fi");
        assertEquals(List.of("Unknown sources"), cards(start()));

        AppPrefs.saveFixedVulnerability(context, "Unknown sources");
        // A fresh activity is needed so the second start sees both fixes.
        VulnerabilitiesActivity activity = start();
        assertEquals(List.of(), cards(activity));
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
    }

    @Test
    public void bothApiBoundsAreInclusiveAndMalformedEntriesOrOtherElementsAreSkipped() throws Exception {
        FileOutputStream out = context.openFileOutput("v.xml", Context.MODE_PRIVATE);
        // Five elements checked at API level 35. The plain strings are skipped, "bad" has a
        // non-numeric first bound, "below" ends at 34 and "above" starts at 36. Only "exact",
        // running from 35 to 35, fits both inclusive bounds.
        out.write(("<resources><string name='note'>n</string>"
                + "<string-array name='bad'><item>x</item><item>99</item><item>d</item></string-array>"
                + "<string-array name='below'><item>1</item><item>34</item><item>d</item></string-array>"
                + "<string-array name='exact'><item>35</item><item>35</item><item>d</item></string-array><string name='n'>n</string>"
                + "<string-array name='above'><item>36</item><item>99</item><item>d</item></string-array>"
                + "</resources>").getBytes("UTF-8"));
        out.close();
        List<String> titles = new ArrayList<String>();
        // The third argument is the API level that entries are matched against.
        for (Vulnerability v : Utils.loadVulnerabilitiesFromInternalStorage(context, "v.xml", 35)) {
            titles.add(v.getTitle());
        }
        // Each title is taken from the array's name attribute.
        assertEquals(List.of("exact"), titles);
    }
}
