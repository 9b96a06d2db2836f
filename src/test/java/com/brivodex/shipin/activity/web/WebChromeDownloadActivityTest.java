/*
 * Tests the download web screen under Robolectric by opening it on a page URL and faking WebView
 * long presses through the shadow's hit-test result. A long press on an unknown hit type must show
 * no dialog. An image hit must offer a save dialog. Confirming that dialog must download the
 * picture into the app media folder and register it with the media store.
 */
package com.brivodex.shipin.activity.web;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.uiutils.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebChromeDownloadActivityTest extends AppTestSupport {

    @Test
    public void longPressOnImageSavesItToTheAlbum() throws Exception {
        String picture = "http://video-app.example/media/p1.png";
        WebChromeDownloadActivity activity = Robolectric.buildActivity(WebChromeDownloadActivity.class,
                new Intent(app, WebChromeDownloadActivity.class).putExtra("url", "https://www.example.com/page")).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.example.com/page", shadowOf(web).getLastLoadedUrl());

        // The shadow's hit-test result stands for what the long press landed on. It is set before
        // each press so the listener sees the intended type.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存图片到本地", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save finishes asynchronously, so the test polls for the gallery toast. By the time
        // it appears, the download-finished toast must also have been shown.
        waitFor("saved", () -> ShadowToast.showedToast("图片保存图库成功"));
        assertTrue(ShadowToast.showedToast("下载完成"));

        // The file name is the MD5 of the picture URL plus .png, so the same URL always maps to
        // the same file in the media folder.
        File saved = new File(MyApplication.appMediaPath, MD5Utils.md5(picture) + ".png");
        // The saved bytes must equal the stub server's copy of p1.png exactly, which shows the
        // picture is stored without being re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/p1.png")), Files.readAllBytes(saved.toPath()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Exactly one insert into external images is expected, and its display name must be the
        // saved file's name.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(saved.getName(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }
}
