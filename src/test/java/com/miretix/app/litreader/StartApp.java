/*
 * Runs the app's start path as a device would, and serves the other tests as their launcher.
 * launch grants the storage permissions and passes the manifest's launcher intent to start. start
 * keeps building every activity the app asks for until the looper has gone a second with no new
 * request, so callers get the screen the app settled on. The test method draws that screen into a
 * bitmap at the configured size and saves it as a PNG. activityClass turns an intent's component
 * name into the class Robolectric builds.
 */
package com.miretix.app.litreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, `mvn -q test -Dtest=StartApp`: runs the app as its host (Robolectric) would,
 * from the manifest's application and launcher activity, with storage access granted as a user
 * grants it, until the first screen settles (the splash, then the shelf), and writes a picture of
 * that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        File png = new File("target/start-screen.png");
        View root = screen.getWindow().getDecorView();
        // Setup has already sized the decor view, so the bitmap matches the screen in pixels: 360
        // by 640 dp at xhdpi gives 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getName() + "; screen: " + png.getAbsolutePath());
    }

    /** Grants storage access and starts the launcher activity; gives the screen it settles on. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity the intent names, then runs the main looper (and its clock) and starts
     * each activity the app asks for, as the system would, until a second passes with none asked.
     */
    public static Activity start(Intent intent) {
        // A device has a screen brightness setting, which the reader's menu reads; the host has none.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Activity front = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Ten quiet rounds of 100 ms make up the second. Any started activity resets the count, so
        // the splash followed by the shelf ends on the shelf.
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component cannot be built here, so it counts as quiet.
            if (next == null || next.getComponent() == null) {
                quiet++;
            } else {
                // The new activity becomes the returned one; the earlier one is not finished here.
                front = Robolectric.buildActivity(activityClass(next), next).setup().get();
                quiet = 0;
            }
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component whose class is on the test classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
