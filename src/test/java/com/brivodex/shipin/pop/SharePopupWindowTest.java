/*
 * Tests the share popup that the no-swipe web screen opens for share and invite links, plus its
 * copy-link and system-share targets. Before each test the app's IWXAPI is wrapped in a dynamic
 * proxy that records each sendReq request and its return value. A logged-in screen with storage
 * permission is then opened. popupFor feeds a link to the screen's WebViewClient and waits for the
 * popup, tap clicks one grid cell, and fourTargets builds a popup directly.
 */
package com.brivodex.shipin.pop;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.stub.StubServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePopupWindowTest extends AppTestSupport {

    /**
     * Parallel lists: entry i of answers is what sendReq returned for request i in sent.
     */
    private final List<SendMessageToWX.Req> sent = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private WebChromeNoSwipeActivity activity;

    /** Records what the app hands to the real WeChat SDK and what the SDK answers. */
    @Before
    public void recordWeChat() {
        IWXAPI real = MyApplication.api;
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Every call still reaches the real API; only sendReq calls are recorded.
                    Object answer = method.invoke(real, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                        answers.add(answer);
                    }
                    return answer;
                });
    }

    @Before
    public void openPage() throws Exception {
        // Login and storage permission come before the screen is built, because the share and
        // invite links need both.
        login(MOBILE, PASSWORD);
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        activity = Robolectric.buildActivity(WebChromeNoSwipeActivity.class, new Intent(app, WebChromeNoSwipeActivity.class)
                .putExtra("url", "http://video-app.example/api/appweb/vip")).setup().get();
    }

    /** The popup the in-app page shows for a share or invite link. */
    private SharePopupWindow popupFor(String link) {
        WebView web = activity.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://video-app.example/api/" + link);
        // The popup appears after asynchronous downloads, so the test waits until one is showing.
        waitFor("share popup", () -> shown() != null);
        return (SharePopupWindow) shown();
    }

    private PopupWindow shown() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private static void tap(PopupWindow popup, int position) {
        GridView grid = popup.getContentView().findViewById(R.id.share_gridview);
        // The cell view comes from the grid's own adapter, so the click handler receives the view
        // it would build for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Every tap must close the popup.
        assertFalse(popup.isShowing());
    }

    private SharePopupWindow fourTargets() {
        // Positions follow the titles: 2 is copy-link and 3 is more, and both have no icon (0).
        SharePopupWindow popup = new SharePopupWindow(activity, "短视频分享", "描述", "http://video-app.example/v/1", null, 1,
                new String[]{"微信", "朋友圈", "复制链接", "更多"}, new int[]{R.mipmap.wechat, R.mipmap.wechatfriends, 0, 0}, "1", "");
        popup.showShareWindow();
        // The popup is anchored at the bottom of the web view so it is showing when tapped.
        popup.showAtLocation((View) activity.findViewById(R.id.webView), Gravity.BOTTOM, 0, 0);
        return popup;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void nonMemberVideoShareShowsWhyOnly() throws Exception {
        // Without membership, the first target only toasts the reason and nothing reaches the SDK.
        tap(popupFor("app/share/id/1"), 0);
        assertEquals("开通会员后才能分享视频", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void weChatGetsLinkCardOrImageWithThumbnail() throws Exception {
        // After the test user is made a member, a session link share, a timeline link share and
        // the invite's timeline share give three requests in that order.
        StubServer.makeMember(MOBILE);
        tap(popupFor("app/share/id/1"), 0);
        tap(popupFor("app/share/id/1"), 1);
        tap(popupFor("app/invite/"), 1);
        assertEquals(3, sent.size());
        // The first two requests are webpage cards carrying the share link, the title and a
        // thumbnail.
        for (int i = 0; i < 2; i++) {
            WXWebpageObject page = (WXWebpageObject) sent.get(i).message.mediaObject;
            assertEquals("http://video-app.example/v/1", page.webpageUrl);
            assertEquals("短视频分享", sent.get(i).message.title);
            assertNotNull(sent.get(i).message.thumbData);
        }
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        // The invite sends the poster image itself, with a thumbnail, to the timeline.
        assertTrue(((WXImageObject) sent.get(2).message.mediaObject).imageData.length > 0);
        assertNotNull(sent.get(2).message.thumbData);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(2).scene);
        // The SDK returned false for all three sends, and the invite flow still copies its invite
        // text to the clipboard and shows the copy toast.
        assertEquals(List.of(false, false, false), answers);
        assertEquals("文字复制到粘贴板，请粘贴使用", ShadowToast.getTextOfLatestToast());
        assertEquals("小明邀请你一起用短视频助手，邀请码：1", clipboard().getText().toString());
    }

    @Test
    public void furtherTargetsCopyTheLinkOrOpenTheChooser() throws Exception {
        // Position 2 copies the share link as the clip's first item and toasts.
        tap(fourTargets(), 2);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://video-app.example/v/1", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        tap(fourTargets(), 3);
        // Position 3 starts a chooser whose wrapped send intent carries the title, two spaces and
        // the link.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("短视频分享  http://video-app.example/v/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
