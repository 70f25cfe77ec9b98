/*
 * Checks home-screen shortcuts by reading the install broadcasts the app sends, which installs
 * collects, instead of using a real launcher. One test adds an album shortcut from the detail
 * screen twice, then reopens the detail from the shortcut's own intent. The other accepts
 * MainActivity's first-launch dialog and checks the app shortcut it installs. showsTitle builds a
 * SingleFragmentActivity from an intent and waits until its title view shows the expected text.
 */
package com.lorrefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorrefen.AppTests;
import com.lorrefen.R;
import com.lorrefen.base.SingleFragmentActivity;
import com.lorrefen.base.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void albumShortcutIsAddedOnceAndOpensThatAlbumsDetail() {
        // Called for its effect of preparing the server; the returned StubServer is not kept.
        AppTests.server();
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.movie_detail_layout);
        Intent open = SingleFragmentHelper.getStartIntent(app, MovieDetailFragment.class.getName(),
                "MovieDetailFragment", null, args, SingleFragmentActivity.class);
        // albumId, newestNum, total and channel are intent extras, while the layout travels in the
        // arguments bundle.
        open.putExtra("albumId", 203).putExtra("newestNum", 12).putExtra("total", 40).putExtra("channel", 2);
        FragmentActivity detail = showsTitle(open, "长安夜行录");

        detail.findViewById(R.id.movie_put_desktop).performClick();
        assertEquals("追剧已添加到桌面", ShadowToast.getTextOfLatestToast());
        // The second tap only warns, so exactly one install broadcast exists afterwards.
        detail.findViewById(R.id.movie_put_desktop).performClick();
        assertEquals("该剧已存在桌面", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = installs();
        assertEquals(1, sent.size());
        assertEquals("长安夜行录", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The shortcut's inner intent reopens the same album's detail, with the fragment under its
        // tag.
        FragmentActivity fromHome = showsTitle(sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), "长安夜行录");
        assertTrue(fromHome.getSupportFragmentManager().findFragmentByTag("MovieDetailFragment") instanceof MovieDetailFragment);
    }

    @Test
    public void firstLaunchDialogAddsTheAppShortcut() {
        AppTests.server();
        // The first-launch preference is not set beforehand, and the latest alert dialog is taken
        // to be the one MainActivity shows at startup.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install arrives after the positive button is clicked, hence the wait.
        AppTests.waitFor("app shortcut", () -> !installs().isEmpty());

        Intent target = installs().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // The app shortcut's intent targets MainActivity and carries a "launcher" extra.
        assertEquals("launcher", target.getStringExtra("launcher"));
        assertEquals("追剧王快捷方式创建成功", ShadowToast.getTextOfLatestToast());
    }

    private List<Intent> installs() {
        List<Intent> out = new ArrayList<>();
        // The shadow keeps every broadcast the application sent, so this keeps only the shortcut
        // installs.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    private static FragmentActivity showsTitle(Intent intent, String title) {
        FragmentActivity a = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        // contentEquals compares against the CharSequence directly, without first turning it into
        // a String.
        AppTests.waitFor(title, () -> title.contentEquals(((TextView) a.findViewById(R.id.search)).getText()));
        return a;
    }
}
