package com.draledor.traveldoor;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (README, "Start"), not part of the test run: starts the manifest's LAUNCHER
 * activity, or the activity named by -Dstart.activity with the extras of -Dstart.extras
 * ("name=value,..."; true/false and whole numbers are passed as boolean and int, "s:" keeps a value
 * a string), with the stub server up. It follows the screens the app opens by itself (at most
 * -Dstart.screens, default 3), answers "yes" to the app's alerts, prints what each screen shows
 * and saves a screenshot of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void start() throws Exception {
        Application app = Screens.app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(app, name.contains(".") ? name : "com.draledor.traveldoor." + name));
        }
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                putExtra(intent, extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        int screens = Integer.getInteger("start.screens", 3);
        for (int i = 1; i <= screens && intent != null; i++) {
            Activity activity = Screens.open(intent);
            String answered;
            while ((answered = Screens.answerDialog()) != null) {
                System.out.println("[alert] " + answered + " -> yes");
            }
            Intent next = Screens.nextActivity(8000);
            File shot = new File("target/start/" + i + "-" + activity.getClass().getSimpleName() + ".png");
            Screens.screenshot(activity, shot);
            System.out.println("=== Screen " + i + ": " + activity.getClass().getName() + " (" + shot + ")");
            for (String text : Screens.texts(activity)) {
                System.out.println("  " + text.replace('\n', ' '));
            }
            intent = next;
        }
    }

    private static void putExtra(Intent intent, String key, String value) {
        if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d+")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else {
            intent.putExtra(key, value.startsWith("s:") ? value.substring(2) : value);
        }
    }
}
