/*
 * Starts the app from ScreenSplash on the phone that Phone.setUp builds and follows each activity
 * a screen starts, one after another, printing each screen's name with a START prefix. It stops
 * when a screen starts nothing or one fails to build, then saves a PNG of the last screen reached.
 * It asserts nothing; it fails only when setup, the class lookup of a started activity, or writing
 * the picture throws.
 */
package com.app;

import android.app.Activity;
import android.content.Intent;

import com.ui.activity.ScreenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches ScreenSplash on the phone of {@link Phone}, runs time past the
 * splash, starts each screen the app asks for in turn, and reports the screen reached with a
 * PNG of it (-Dstart.png, default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App.class, qualifiers = "w411dp-h731dp-xxhdpi")
public class StartAppTest {

    @Test
    public void start() throws Exception {
        // -Dstart.log=true sends the app's log to standard output.
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        Phone.setUp();
        Activity screen = Robolectric.buildActivity(ScreenSplash.class).setup().get();
        System.out.println("START screen: " + screen.getClass().getName());
        Phone.idle(Duration.ofSeconds(3));
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            try {
                screen = Robolectric.buildActivity(cls, next).setup().get();
            } catch (RuntimeException | LinkageError e) {
                System.out.println("START could not start " + cls.getName() + ": " + e);
                break;
            }
            Phone.showPreview(screen);
            // Each screen gets one second of clock, so a screen that starts its next one later
            // than that ends the walk.
            Phone.idle(Duration.ofSeconds(1));
            System.out.println("START screen: " + screen.getClass().getName());
        }
        File png = Phone.snapshot(screen, new File(System.getProperty("start.png", "target/start-screen.png")));
        System.out.println("START reached " + screen.getClass().getName() + ", picture " + png.getAbsolutePath());
    }
}
