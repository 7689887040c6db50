/*
 * Walks the app's screens in Robolectric's simulated Android, one activity per pass of the loop.
 * Each pass builds the activity that the current intent names and grants whatever permissions it
 * last asked for. It then dumps the activity's visible texts and a PNG of its window. The next
 * intent is the next activity this one started, with permission prompts skipped, so the run ends
 * when a screen starts nothing or starts an intent without a component. printTexts makes the text
 * dump by walking the view tree depth first.
 */
package com.selravex.jsr.area;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the app in its host, as Android would: the launcher activity from the manifest, location
 * permissions granted when asked for, each activity that the app starts started in turn. It prints
 * the screen's texts and saves a picture of it under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest names no launcher activity; the loop then never runs and nothing
        // is printed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            // An implicit intent, such as a bare settings action, names no class to build, so the
            // run stops there.
            if (intent.getComponent() == null) {
                System.out.println("The app opens " + intent.getAction());
                return;
            }
            // setup() takes the activity through its launch lifecycle up to visible, so its window
            // has content to draw.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Runs tasks posted during startup, so they take effect before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // Null when the activity asked for nothing.
            if (asked != null) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("On screen: " + activity.getClass().getSimpleName());
            printTexts(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // getNextStartedActivity takes intents off the queue in order. Intents with the
            // permission-request action are skipped, and null ends the outer loop.
            do { // the permission prompt was answered above
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        }
    }

    /**
     * A view that is INVISIBLE or GONE is skipped along with its whole subtree, and views with
     * empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
