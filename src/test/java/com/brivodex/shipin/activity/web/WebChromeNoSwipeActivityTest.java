/*
 * Tests how the no-swipe web screen routes URLs, feeding links to its WebViewClient as if they
 * were clicked in the page. open logs in through the test backend, optionally grants storage,
 * builds the screen and keeps its token and WebView shadow. click then reuses that state, so every
 * test must call open before click. The cases cover token rewriting to https, refresh, back and
 * close, Alipay results, poster and share downloads, and the permission and login checks in front
 * of those downloads.
 */
package com.brivodex.shipin.activity.web;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.login.LoginActivity;
import com.brivodex.shipin.activity.shipin.VideoDownloadActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.pop.SharePopupWindow;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.brivodex.shipin.utils.SPUtils;
import com.brivodex.shipin.webview.SSWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebChromeNoSwipeActivityTest extends AppTestSupport {

    static final String SITE = "http://video-app.example/api/";
    /** The site's pages, loaded with the token, go over https whichever way they are linked. */
    static final String SECURE = "https://video-app.example/api/";
    /**
     * Poster URL whose MD5-named copy the invite and poster links are expected to leave in the app
     * cache folder.
     */
    static final String POSTER = "http://video-app.example/media/poster.png";

    /**
     * Set by open and read by click and the assertions; each open replaces them with a newly built
     * screen.
     */
    private WebChromeNoSwipeActivity activity;
    private ShadowWebView web;
    /**
     * Token from the latest login; every expected site URL ends in /token/ followed by this value.
     */
    private String token;

    /** Logs in (storage permission granted as asked) and opens the screen on url. */
    WebChromeNoSwipeActivity open(String url, boolean storage) throws Exception {
        // Login runs before the screen is built, so the first load can already carry the fresh
        // token.
        token = login(MOBILE, PASSWORD).getData().getToken();
        if (storage) {
            shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        }
        activity = Robolectric.buildActivity(WebChromeNoSwipeActivity.class,
                new Intent(app, WebChromeNoSwipeActivity.class).putExtra("url", url)).setup().get();
        web = shadowOf((SSWebView) activity.findViewById(R.id.webView));
        // The first loaded page is pushed into the shadow history by hand, as click does for later
        // pages, so back navigation has an entry to return to.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        return activity;
    }

    /** A link clicked in the page, as the WebView hands it to its client; a page loaded joins the history. */
    void click(String url) {
        String before = web.getLastLoadedUrl();
        web.getWebViewClient().shouldOverrideUrlLoading((SSWebView) activity.findViewById(R.id.webView), url);
        // Only a link that made the screen load a new URL is added to history. Links routed to
        // other screens or answered with a toast leave it unchanged.
        if (!before.equals(web.getLastLoadedUrl())) {
            web.pushEntryToHistory(web.getLastLoadedUrl());
        }
    }

    PopupWindow shownPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // A popup that was shown and later dismissed counts as none, so waits end only on one that
        // is visible.
        return popup != null && popup.isShowing() ? popup : null;
    }

    @Test
    public void pageGetsTokenRefreshesGoesBackAndCloses() throws Exception {
        open(SITE + "appweb/vip/token/old/", true);
        // The stale token in the starting URL is replaced by the fresh one, and the scheme is
        // switched to https.
        assertEquals(SECURE + "appweb/vip/token/" + token, web.getLastLoadedUrl());
        assertEquals("刷新", ((TextView) activity.findViewById(R.id.tv_right)).getText().toString());
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(1, web.getReloadInvocations());

        // A site link carrying no token gets /token/ and the current token appended.
        click(SITE + "appweb/detail/id/3");
        assertEquals(SECURE + "appweb/detail/id/3/token/" + token, web.getLastLoadedUrl());
        click(SECURE + "tools/download/");
        nextStarted(VideoDownloadActivity.class);
        click(SITE + "apppub/nologin");
        assertEquals("登录超时，重新登录", ShadowToast.getTextOfLatestToast());
        // History holds the vip page and the detail page. The first back returns to the vip page;
        // the second back has nothing earlier and finishes the screen.
        activity.findViewById(R.id.back).performClick();
        assertEquals(SECURE + "appweb/vip/token/" + token, ((SSWebView) activity.findViewById(R.id.webView)).getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());

        open(SITE + "appweb/vip", true);
        activity.findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        // Each index link finishes the screen instead of loading, and each needs a freshly opened
        // screen because the previous one is already finishing.
        for (String index : Arrays.asList("appweb/index", "tools/index", "my/index")) {
            open(SITE + "appweb/vip", true);
            click(SITE + index);
            assertTrue(index, activity.isFinishing());
        }
    }

    @Test
    public void orderIsPaidThroughAlipay() throws Exception {
        open(SITE + "appweb/vip", true);
        click(SITE + "app/create_order/pid/1");
        // The payment result arrives asynchronously, hence the wait on the toast. Without a preset
        // status the payment reports failure and the screen stays open.
        waitForToast("支付失败");
        assertFalse(activity.isFinishing());

        // Status 9000 set through PayTask's test hook makes the next payment succeed, and success
        // finishes the screen.
        PayTask.setNextResultStatusForTest("9000");
        click(SECURE + "app/create_order/pid/1");
        waitForToast("支付成功");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postersAndLogoAreDownloadedForSharing() throws Exception {
        open(SITE + "appweb/vip", true);
        File poster = new File(MyApplication.appCachePath, MD5Utils.md5(POSTER) + ".png");
        click(SITE + "app/invite/");
        // The invite link downloads the poster before showing a popup with two share targets and a
        // cancel entry.
        waitFor("invite popup", () -> shownPopup() != null);
        assertTrue(poster.length() > 0);
        assertEquals(Arrays.asList("微信", "朋友圈", "取消"), visibleTexts(shownPopup().getContentView()));
        shownPopup().dismiss();

        // Deleting the poster first proves the poster link writes the file again itself.
        poster.delete();
        click(SITE + "app/getimg/");
        waitForToast("海报下载成功，请到相册查看");
        assertTrue(poster.length() > 0);
        // The last broadcast must ask the media scanner to index exactly the poster file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(poster), scan.getData());

        click(SITE + "app/share/id/2");
        waitFor("link share popup", () -> shownPopup() != null);
        SharePopupWindow share = (SharePopupWindow) shownPopup();
        assertEquals("短视频分享", share.getSharetitle());
        assertEquals("小明分享了一个视频", share.getSharedesc());
        assertEquals("http://video-app.example/v/2", share.getSharelink());
        // The share logo must be downloaded to a non-empty local file before the popup shows.
        assertTrue(new File(share.getSharelogo()).length() > 0);
    }

    @Test
    public void downloadsAskForStorageAndNeedALogin() throws Exception {
        // Without storage permission, each download link only requests that one permission. The
        // link is used as the assertion message.
        for (String link : Arrays.asList("app/invite/", "app/getimg/", "app/share/")) {
            open(SITE + "appweb/vip", false);
            click(SITE + link);
            assertEquals(link, Arrays.asList(ConfigValue.Per_STORAGE),
                    Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        }

        // These clicks go to the screen opened last in the loop. With permission granted but a
        // token the backend refuses, each link toasts and opens login. Toasts are reset between
        // links so each wait sees a new one.
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        SPUtils.put(app, "token", "expired");
        for (String link : Arrays.asList("app/share/", "app/getimg/")) {
            click(SITE + link);
            waitForToast("请先登录");
            nextStarted(LoginActivity.class);
            ShadowToast.reset();
        }
    }
}
