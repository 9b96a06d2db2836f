/*
 * Tests the upload web screen. It opens on a tokenised URL, and its WebChromeClient must start the
 * chooser intent the page supplies and pass the chosen file, or null, back to the page's callback.
 * choose drives that round trip through onShowFileChooser and result delivery on the shadow
 * activity. The shadowed parseResult decides what the modern path answers. A reflective call
 * covers the older single-Uri openFileChooser path, and a last test checks that both back and
 * close finish the screen.
 */
package com.brivodex.shipin.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.R;
import com.brivodex.shipin.config.ConfigValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WebChromeUploadActivityTest.ShadowFileChooserParams.class)
public class WebChromeUploadActivityTest extends AppTestSupport {

    /** The WebView provider's answer to a chooser result, which Robolectric has no provider for. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A non-OK code, a null intent or an intent without data gives null; otherwise the
            // result is a one-element array holding the data URI. For example, RESULT_CANCELED
            // with null data gives null, which the cancel case expects.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null ? null : new Uri[]{data.getData()};
        }
    }

    /**
     * The screen is expected to switch this page to https and replace /token/old with the current
     * token.
     */
    private static final String PAGE = "http://video-portal.example/api/appweb/upload";

    private WebChromeUploadActivity open() {
        return Robolectric.buildActivity(WebChromeUploadActivity.class,
                new Intent(app, WebChromeUploadActivity.class).putExtra("url", PAGE + "/token/old")).setup().get();
    }

    /** The page's file input: the WebView asks the chrome client for a chooser and waits for the answer. */
    private static List<Uri[]> choose(WebChromeUploadActivity activity, int resultCode, Intent data) {
        List<Uri[]> answers = new ArrayList<>();
        WebView web = activity.findViewById(R.id.webview);
        // Every answer the page would receive is recorded, so a size of one proves the callback
        // ran exactly once.
        ValueCallback<Uri[]> callback = answers::add;
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        // onShowFileChooser must return true to claim the request. createIntent hands back
        // chooser, so the intent actually started can be compared with it.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return chooser; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        }));
        // The chooser is started for a result. Delivering the result through the shadow activity
        // routes it to the screen's onActivityResult, which answers the callback.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(chooser, started);
        shadowOf(activity).receiveResult(started, resultCode, data);
        return answers;
    }

    @Test
    public void pageGetsTokenAndChosenFileReachesIt() throws Exception {
        String token = login(MOBILE, PASSWORD).getData().getToken();
        // Login and permission come before the screen is built, so its first load carries the
        // fresh token.
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        WebChromeUploadActivity activity = open();
        assertEquals(PAGE.replace("http:", "https:") + "/token/" + token, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

        Uri file = Uri.parse("content://media/external/images/media/7");
        List<Uri[]> answers = choose(activity, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{file}, answers.get(0));

        // A cancelled pick must still answer the callback once, with null, so the page's file
        // input is not left waiting.
        answers = choose(activity, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void legacyChooserAnswersThePageWhenTheItemHasNoFilePath() throws Exception {
        WebChromeUploadActivity activity = open();
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient();
        // The single-argument openFileChooser taking a ValueCallback<Uri> is not in the public
        // WebChromeClient API, so it is looked up on the client's own class by reflection.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        openFileChooser.setAccessible(true);
        List<Uri> answers = new ArrayList<>();
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) answers::add);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked item is a downloads content URI. The callback must still fire exactly once,
        // and it must answer null rather than the URI.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://downloads/all/7")));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void backAndCloseCloseTheScreen() {
        // Each button gets a new screen because the first click already finishes it.
        for (int button : new int[]{R.id.back, R.id.tv_close}) {
            WebChromeUploadActivity activity = open();
            activity.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
