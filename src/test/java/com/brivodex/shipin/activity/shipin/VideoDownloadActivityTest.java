/*
 * Tests VideoDownloadActivity. A share text is downloaded from StubServer into the app's media
 * folder, the download still reports success when a second screen is built meanwhile, and the two
 * kinds of failure show their own messages. open runs before each test: it logs in, grants storage
 * and builds the screen into the activity field that download fills and taps.
 */
package com.brivodex.shipin.activity.shipin;

import android.widget.EditText;

import com.brivodex.shipin.AppTestSupport;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.stub.StubServer;
import com.brivodex.shipin.uiutils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoDownloadActivityTest extends AppTestSupport {

    private VideoDownloadActivity activity;

    @Before
    public void open() throws Exception {
        login(MOBILE, PASSWORD);
        shadowOf(app).grantPermissions(ConfigValue.Per_STORAGE);
        activity = Robolectric.buildActivity(VideoDownloadActivity.class).setup().get();
    }

    private void download(String text, String toast) {
        ((EditText) activity.findViewById(R.id.et_url)).setText(text);
        activity.findViewById(R.id.tv_download).performClick();
        waitForToast(toast);
    }

    @Test
    public void shareTextSavesTheServedVideo() throws Exception {
        download("复制打开看视频 http://api.videoapp.example/v/1 ", "下载成功，请到相册查看!");
        // The file name is the MD5 of the media URL followed by the suffix as given. Comparing
        // bytes with the file the stub serves proves the whole file arrived.
        File saved = new File(MyApplication.appMediaPath, MD5Utils.md5("http://api.videoapp.example/media/v1.mp4") + "_null.mp4");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/v1.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("https", StubServer.lastScheme("/api/app/huoqu/"));
    }

    @Test
    public void downloadStaysWithItsScreenWhenTheScreenIsMadeAgain() {
        ((EditText) activity.findViewById(R.id.et_url)).setText("复制打开看视频 http://api.videoapp.example/v/1 ");
        activity.findViewById(R.id.tv_download).performClick();
        Robolectric.buildActivity(VideoDownloadActivity.class).setup(); // e.g. the screen turned meanwhile
        // The toast must still arrive after a second screen was set up while the download was
        // running.
        waitForToast("下载成功，请到相册查看!");
    }

    @Test
    public void failuresShowTheirMessages() {
        // Video 2 is unknown to the server; video 3 gets past that check, but its file download
        // fails.
        download("http://api.videoapp.example/v/2", "视频可能不存在");
        download("http://api.videoapp.example/v/3", "资源下载失败");
    }
}
