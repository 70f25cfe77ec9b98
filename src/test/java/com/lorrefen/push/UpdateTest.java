/*
 * Covers the app-update flow started from MainActivity against the stub server. On launch the
 * update check shows a CustomDialog with the release notes; its 点击更新 button starts UpdateService,
 * which writes the package into the app's files folder and starts an install activity for it. The
 * second test marks the installed version as 2.0 and triggers the check by hand from the side
 * panel, expecting a single dialog that says no update exists. text and find walk a dialog's view
 * tree to read its labels and locate the button.
 */
package com.lorrefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.ui.MainActivity;
import com.lorrefen.util.pref.PrefHelper;
import com.lorrefen.widget.CustomDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchCheckShowsNotesAndItsButtonDownloadsAndInstalls() {
        AppTests.server();
        // Robolectric is told external storage is mounted for this run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        // The dialog appears only after the check's reply, so the test waits until it is the
        // latest dialog.
        AppTests.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(text(root).contains("追剧王2.0更新"));
        assertTrue(text(root).contains("更新内容:\n新版本2.0"));
        find(root, "点击更新").performClick();

        // Clicking the button only records the service start; the test builds UpdateService itself
        // and calls onStartCommand with that intent and start id 1.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
        // a restart by the system would come without the intent, so the service asks for none
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(start, 0, 1));
        // the package stays in the app's own folder, where no other app can swap it before the install
        File apk = new File(app.getFilesDir(), start.getStringExtra("app_name") + ".apk");
        // The install intent appears only once the download finishes, so the test waits for a
        // started activity.
        AppTests.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The file holds the full 64 * 1024 = 65536 bytes.
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void manualCheckWithoutNewerVersionSaysSo() {
        AppTests.server();
        // Gives the installed package the same 2.0 the first test's dialog offers, so neither the
        // launch check nor the manual one finds a newer version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        MainActivity main = launch();
        main.findViewById(R.id.side_check_update_pannel).performClick();
        AppTests.waitFor("no-update dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂无版本更新。"));
        // the launch check ran first (AsyncTasks run in order) and showed nothing
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private MainActivity launch() {
        // Clears the first-launch flag so the first-launch shortcut dialog doesn't show and become
        // the latest dialog the tests inspect.
        PrefHelper.putBoolean(app, "pref_key_first_launch", false);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Collects, in pre-order, the text of every TextView under v, Button labels included, each
     * followed by '|'; the assertions then search this text with contains.
     */
    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first Button in pre-order whose label equals the given text exactly, or null if
     * there is none; a null result makes the following click throw.
     */
    private static Button find(View v, String label) {
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
