package com.taltezo.antivirus.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command: runs the launcher as a user starts the app, lets the splash timer pass and
 * prints what the home screen then shows. Not a test (surefire's name patterns leave it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The splash screen starts MainActivity from a timer; idling five seconds runs it. A
        // longer timer would leave no started intent, and the next line would throw.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Home is built from the started intent, so it gets the same extras as a real start.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Home screen (" + next.getComponent().getShortClassName() + ")");
        for (int id : new int[] {R.id.tv_status_title, R.id.tv_status_desc, R.id.tv_virusdb, R.id.tv_lastscan}) {
            System.out.println("  " + ((TextView) home.findViewById(id)).getText());
        }
    }
}
