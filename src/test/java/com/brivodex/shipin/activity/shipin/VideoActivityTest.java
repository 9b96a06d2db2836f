/*
 * Runs the same video-making steps against two screens, VideoActivity and MainActivity's video
 * tab, through the Activity type so one helper serves both. For a non-member, the open-membership
 * and make buttons lead to the buy page, and the tutorial button opens the help page. A member
 * pastes a share text from the clipboard and goes through the permission, empty-input,
 * unknown-video and success cases. Each screen builds page addresses from its own base site, which
 * is why sentToTheBuyPage takes the expected sites as arguments.
 */
package com.brivodex.shipin.activity.shipin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making a video in VideoActivity and in MainActivity's video tab (VideoFragment): the same steps, each screen its own code. */
public class VideoActivityTest extends AppTestSupport {

    /**
     * The share text has words around the link and a trailing space, so the tests cover input that
     * is more than a bare link.
     */
    static final String SHARE = "复制打开看视频 http://api.videoapp.example/v/1 ";

    /**
     * Reaches VideoFragment by clicking its tab and idling so the fragment is shown. MainActivity
     * is returned because the fragment's views are found through it.
     */
    private static Activity videoTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_video).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void nonMemberIsSentToTheBuyPage() throws Exception {
        String token = login(MOBILE, PASSWORD).getData().getToken();
        // Storage is granted up front so no permission prompt comes between a click and the page
        // it starts.
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        // VideoActivity sends to an https buy site but an http help site, while the tab uses http
        // for both. The expected strings pin down each screen's own choice.
        sentToTheBuyPage(Robolectric.buildActivity(VideoActivity.class).setup().get(), "https://video-service.example/", "http://video-service.example/", token);
        // the in-app page moves this site's addresses to https before it adds the token
        sentToTheBuyPage(videoTab(), "http://video-app.example/", "http://video-app.example/", token);
    }

    private void sentToTheBuyPage(Activity screen, String buySite, String site, String token) {
        // The membership bar must show for a non-member.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_vip).getVisibility());
        ((EditText) screen.findViewById(R.id.et_url)).setText(SHARE);
        // Both buttons must lead to the same buy address, carrying this user's token.
        for (int id : new int[]{R.id.tv_ljkt, R.id.tv_make}) {
            screen.findViewById(id).performClick();
            assertEquals(buySite + "api/appweb/buy/token/" + token + "/wx_id/101/pid/1",
                    nextStarted(WebChromeNoSwipeActivity.class).getStringExtra("url"));
        }
        // No dialog may appear; a non-member goes straight to the page.
        assertNull(ShadowDialog.getLatestDialog());
        screen.findViewById(R.id.tv_jiaocheng).performClick();
        assertEquals(site + "api/apppub/help", nextStarted(WebChromeNoSwipeActivity.class).getStringExtra("url"));
    }

    @Test
    public void memberMakesAVideoFromTheClipboard() throws Exception {
        StubServer.makeMember(MOBILE);
        login(MOBILE, PASSWORD);
        // Only the standalone screen is expected to finish after success; the tab's host screen is
        // not checked for this.
        assertTrue(makesAVideoFromTheClipboard(() -> Robolectric.buildActivity(VideoActivity.class).setup().get()).isFinishing());
    }

    @Test
    public void memberMakesAVideoInTheVideoTab() throws Exception {
        StubServer.makeMember(MOBILE);
        login(MOBILE, PASSWORD);
        makesAVideoFromTheClipboard(VideoActivityTest::videoTab);
    }

    private Activity makesAVideoFromTheClipboard(Supplier<Activity> open) throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", SHARE));
        Activity screen = open.get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否使用剪贴板内容", shadowOf(prompt).getTitle().toString());
        // Accepting copies the clipboard text into the input unchanged, trailing space included.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        EditText input = screen.findViewById(R.id.et_url);
        assertEquals(SHARE, input.getText().toString());

        View make = screen.findViewById(R.id.tv_make);
        make.performClick();
        // Without storage permission, make only requests it, and no toast shows yet.
        assertArrayEquals(ConfigValue.Per_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getTextOfLatestToast());
        int[] denied = new int[ConfigValue.Per_STORAGE.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // A denial for every requested permission is fed back to the screen, which must answer
        // with a dialog saying the permission is needed.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, ConfigValue.Per_STORAGE, denied);
        assertEquals("需要权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Granting the permission afterwards lets the next clicks get past the permission check.
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        // A single space counts as empty, so the paste prompt appears as a toast right away.
        input.setText(" ");
        make.performClick();
        assertEquals("请粘贴网址或者口令", ShadowToast.getTextOfLatestToast());
        // Video 2 is one the stub server does not know, so its error message is shown.
        input.setText("http://api.videoapp.example/v/2");
        make.performClick();
        waitForToast("视频可能不存在");
        input.setText(SHARE);
        make.performClick();
        waitForToast("操作成功");
        assertEquals("https", StubServer.lastScheme("/api/app/huoqudouyin/"));
        // Success clears the input and opens the playback page for the new video id under the api
        // site.
        assertEquals("", input.getText().toString());
        assertTrue(nextStarted(WebChromeNoSwipeActivity.class).getStringExtra("url")
                .matches("http://api\\.videoapp\\.example/api/appweb/bfsp/id/\\d+"));
        return screen;
    }
}
