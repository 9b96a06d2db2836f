/*
 * Tests LoginActivity's start-up paths. With no stored token it shows the login buttons; with a
 * stored token it jumps to MainActivity; and when StubServer publishes a newer version it offers
 * an upgrade dialog, either optional or forced. One further test runs MyApplication.initFolder
 * when a plain file takes the external app folder's name. The dialog helpers find buttons by their
 * visible text through a recursive walk of the dialog's views. They then idle the main looper so
 * work posted by the click handlers runs before the asserts.
 */
package com.brivodex.shipin.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

    /**
     * This is the download address given to the published version, and an upgrade must open
     * exactly this URL.
     */
    private static final String URL = "http://files.example/shipin-2.0.0.apk";

    @Test
    public void withoutTokenTheLoginButtonsShow() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        View buttons = controller.get().findViewById(R.id.lin_login);
        // Visibility is awaited rather than read at once, since it may change only after start-up
        // work finishes.
        waitFor("login buttons", () -> buttons.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(buttons).contains("手机号登录"));
    }

    @Test
    public void storedTokenOfSeededUserOpensMain() throws Exception {
        login(MOBILE, PASSWORD);
        // Clearing the cached user means the screen must fetch it again with the stored token, and
        // the last assert shows that it did.
        ConfigValue.userinfo = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("main screen", activity::isFinishing);
        nextStarted(MainActivity.class);
        assertEquals(MOBILE, ConfigValue.userinfo.getMobile());
    }

    @Test
    public void cacheDirStaysUsableWhenExternalCacheFolderCannotBeMade() throws Exception {
        File base = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        // Deletes the app's external folder tree with the deepest paths first, using reverse order
        // so each directory is already empty when it is deleted. Then a plain file is put at that
        // name so initFolder cannot make the folder there.
        Files.walk(base.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        assertTrue(base.createNewFile());
        MyApplication.initFolder(app);
        // The app must still end up with a usable internal cache directory.
        assertTrue(app.getCacheDir().isDirectory());
    }

    @Test
    public void newerVersionOffersUpgradeOrCancel() {
        // The last argument, 0, publishes an optional update; the forced-update test passes 1.
        StubServer.publishVersion("2.0.0", URL, "修复问题", 0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("发现新版本", "修复问题", "取消", "立即升级")));
        assertTrue(shadowOf(dialog).isCancelable());
        // Cancelling must let the normal start continue on to the login buttons.
        click(dialog, "取消");
        View buttons = activity.findViewById(R.id.lin_login);
        waitFor("login buttons", () -> buttons.getVisibility() == View.VISIBLE);

        // A second, fresh screen shows the dialog again, this time to test the upgrade button.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(waitForDialog(), "立即升级");
        assertUpdateOpened(activity);
    }

    @Test
    public void forcedVersionHasOnlyUpgrade() {
        StubServer.publishVersion("2.0.0", URL, "必须升级", 1);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = waitForDialog();
        List<String> texts = visibleTexts(dialog.getWindow().getDecorView());
        assertFalse(texts.contains("取消"));
        // A forced update offers no cancel button and cannot be dismissed by back or by touching
        // outside.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, "立即升级");
        assertUpdateOpened(activity);
    }

    private Dialog waitForDialog() {
        // isShowing is checked too, since the latest dialog may be an earlier one that was already
        // dismissed, such as the first screen's dialog in the optional-update test.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void assertUpdateOpened(LoginActivity activity) {
        // Upgrading must start exactly one view intent for the download URL and finish the login
        // screen. The final null check ensures no second activity, such as MainActivity, started
        // as well.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals compares against any CharSequence, so styled text matches as well.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
