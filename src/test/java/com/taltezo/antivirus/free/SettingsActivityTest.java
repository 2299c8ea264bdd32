/*
 * Exercises the settings screen through its preference list. One test reaches it from the home
 * menu, picks a reminder interval in the list dialog and toggles reminders off and on. The other
 * test seeds shared preferences first and checks they appear on opening. Both read each
 * preference's summary text, so they depend on the screen keeping summaries in step with stored
 * values.
 */
package com.taltezo.antivirus.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Robolectric's application context, used for string resources and default shared preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String summary(SettingsActivity settings, String key) {
        // String.valueOf turns a null summary into "null", so a missing summary fails as a
        // readable mismatch rather than a NullPointerException.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    @Test
    public void fromTheHomeMenuChoosingAnIntervalAndTogglingRemindersUpdateTheSummaries() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        ListView rows = settings.getListView();
        assertEquals(context.getString(R.string.pref_notif_summ_enabled), summary(settings, SettingsActivity.KEY_PREF_NOTIFS));
        // Defaults before any change: reminders enabled and a three-day interval.
        assertEquals("3 days", summary(settings, SettingsActivity.KEY_PREF_NOTIFS_INTERVAL));

        // The row at position 2 is expected to open the interval dialog.
        rows.performItemClick(null, 2, 2);
        // Idles so the dialog is showing before ShadowDialog.getLatestDialog reads it. Choice 2 in
        // that dialog is expected to be seven days.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7 days", summary(settings, SettingsActivity.KEY_PREF_NOTIFS_INTERVAL));

        // Row 1 is the reminder switch. Two clicks turn it off and back on, and each flip must
        // update the summary without idling the looper.
        rows.performItemClick(null, 1, 1);
        assertEquals(context.getString(R.string.pref_notif_summ_disabled), summary(settings, SettingsActivity.KEY_PREF_NOTIFS));
        rows.performItemClick(null, 1, 1);
        assertEquals(context.getString(R.string.pref_notif_summ_enabled), summary(settings, SettingsActivity.KEY_PREF_NOTIFS));
    }

    @Test
    public void openingShowsTheStoredValues() {
        // commit writes synchronously, so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SettingsActivity.KEY_PREF_NOTIFS, false)
                .putString(SettingsActivity.KEY_PREF_NOTIFS_INTERVAL, "1 day").commit();
        // Built without an intent, going straight to the screen rather than through the home menu.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(context.getString(R.string.pref_notif_summ_disabled), summary(settings, SettingsActivity.KEY_PREF_NOTIFS));
        assertEquals("1 day", summary(settings, SettingsActivity.KEY_PREF_NOTIFS_INTERVAL));
    }
}
