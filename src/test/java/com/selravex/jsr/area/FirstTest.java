/*
 * Robolectric tests of the launcher activity first. launch builds it from the manifest's launch
 * intent and idles the main looper. Each test then checks the permission it asked for, its
 * no-network snackbar, or which activity it opened and that it finished. Shared preferences and
 * connectivity are set in the test's application before launch.
 */
package com.selravex.jsr.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private first launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        first activity = Robolectric.buildActivity(first.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertOpened(first activity, Class<?> opened) {
        Intent next;
        // Skips started intents without a component, like the permission prompt. If nothing was
        // opened, next becomes null and the loop ends in a NullPointerException.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next.getComponent() == null); // the permission prompt
        assertEquals(opened.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForLocationWhenNotGranted() {
        first activity = launch();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void noNetworkShowsReloadThatStartsTheScreenAnew() {
        // With no active network, the activity sees no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        first activity = launch();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No InterNet", text.getText().toString());
        TextView reload = activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RELOAD", reload.getText().toString());
        // The test expects the reload action to start first again and to finish the old one.
        reload.performClick();
        assertOpened(activity, first.class);
    }

    @Test
    public void firstVisitButtonStoresFlagAndOpensMap() {
        first activity = launch();
        activity.findViewById(R.id.button).performClick();
        // Mode 0 is MODE_PRIVATE.
        assertTrue(context.getSharedPreferences("Activityref", 0).getBoolean("activity_executed", false));
        assertOpened(activity, MapsActivity.class);
    }

    @Test
    public void laterVisitGoesStraightToMap() {
        // commit writes before launch, so first finds the flag already set.
        context.getSharedPreferences("Activityref", 0).edit().putBoolean("activity_executed", true).commit();
        assertOpened(launch(), MapsActivity.class);
    }
}
