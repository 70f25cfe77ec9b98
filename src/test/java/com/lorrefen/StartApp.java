/*
 * Builds and starts the main activity under Robolectric the way a launcher would, after starting
 * and resetting the local server and marking the first launch as done. It waits for the launch
 * view to go away, then runs the main looper for about two seconds so posters can load. It then
 * draws the window into target/start-screen.png, prints the tab titles and walks the view tree to
 * print each visible section title and poster row.
 */
package com.lorrefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrefen.ui.MainActivity;
import com.lorrefen.util.pref.PrefHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app as a phone starts it, under Robolectric. Not part of the
 * default test run; run it with mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The call starts and resets the server before the activity is built; its base address is
        // only printed.
        System.out.println("stand-in server at " + AppTests.server().base());
        // A phone that has run the app before: no shortcut question, no welcome pages.
        PrefHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_key_first_launch", false);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorrefen");
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and laid out before any lookups.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        View launch = activity.findViewById(R.id.launcher);
        // waitFor idles the main looper and polls every 20 ms, failing the test if the launch view
        // is not GONE within 10 seconds.
        AppTests.waitFor("the first screen", () -> launch.getVisibility() == View.GONE);
        long end = System.currentTimeMillis() + 2000;   // posters
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock 100 ms but sleeps only 50 ms, so about 40 passes
            // move looper time about twice as far as real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so this relies on the decor view having been
        // laid out.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        // The indicator's first child holds one TextView per tab; the selected one prints in
        // brackets, e.g. "tabs: A [B] C".
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        StringBuilder titles = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            titles.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        System.out.println(titles);
        printRows(decor);
    }

    /** Prints each section title and row of posters that is on screen, top to bottom. */
    private static void printRows(View v) {
        // A hidden or fully off-screen view is skipped together with its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v.getId() == R.id.section_title) {
            System.out.println("== " + ((TextView) v).getText());
        } else if (v.getId() == R.id.left_movie) {
            View row = (View) v.getParent();
            StringBuilder line = new StringBuilder("row:");
            for (int id : new int[] {R.id.left_movie_name, R.id.mid_movie_name, R.id.right_movie_name}) {
                TextView name = row.findViewById(id);
                line.append(name.isShown() ? "  " + name.getText() : "");
            }
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printRows(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
