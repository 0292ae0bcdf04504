package com.cynotro.rokk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would: the stand-in server in this process, BrotherApplication, then
 * the MAIN/LAUNCHER activity; follows every activity the app opens until the screen settles,
 * prints each one's class and visible texts as it comes up and writes its screenshot to
 * target/screenshots/ (NN-ClassName.png; the last screen again as launch.png). Its name does not
 * end in "Test", so the normal suite skips it:
 *
 *   mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        try (AppHost host = new AppHost()) {
            host.onReached = activity -> show(host.reached().size(), activity);
            host.installSignInApps();
            host.launch();
            host.settle(3000, 30000);
            Activity last = host.top();
            System.out.println("== settled on " + last.getClass().getName());
            print(last);
            File png = AppHost.screenshot(last, "launch.png");
            System.out.println("   screenshot " + png.getAbsolutePath());
        }
    }

    private static void show(int number, Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity);
        try {
            File png = AppHost.screenshot(activity, String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
            System.out.println("   screenshot " + png.getAbsolutePath());
        } catch (Exception e) {
            System.out.println("   no screenshot: " + e);
        }
    }

    private static void print(Activity activity) {
        for (String line : AppHost.texts(activity).split("\n")) {
            if (!line.isEmpty()) {
                System.out.println("   " + line);
            }
        }
    }

    /** The same run without Surefire; Robolectric leaves threads behind, so it exits. */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
