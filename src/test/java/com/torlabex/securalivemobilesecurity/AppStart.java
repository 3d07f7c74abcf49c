/*
 * Launches the app from its launcher intent and follows every activity each screen starts, then
 * checks that a fresh start ends on LicenceScreen. follow() builds and sets up each activity and
 * runs the main looper so posted work can start the next screen. It stops when no further activity
 * was started.
 */
package com.torlabex.securalivemobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torlabex.securalivemobilesecurity.setup.LicenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as the host: the application from the manifest, then the
 * launcher activity, following each screen that a screen starts. Prints the screen that the app reaches.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches intent and follows the activities that each started screen starts in turn; returns the last. */
    public static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        // An intent without a component ends the walk, because there is no class to build from it.
        while (intent != null && intent.getComponent() != null) {
            // Loads the component's class by name. A class that is not an Activity makes
            // asSubclass throw ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Returns null when the first intent has no component.
        return activity;
    }

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        Activity screen = follow(launcher);
        System.out.println("Screen reached: " + screen.getClass().getName());
        assertEquals(LicenceScreen.class, screen.getClass());
    }
}
