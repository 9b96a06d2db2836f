/*
 * Downloads an image URL on a new background thread into the app media folder. The file is named
 * by the URL's MD5 hash plus its extension, so the same URL always maps to the same file and a
 * repeat download overwrites it. The saved path reaches the caller's listener through a Handler on
 * the main looper.
 */
package com.brivodex.shipin.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.uiutils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a picture from the web into the app's media folder.
 */
public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String s);
    }

    /**
     * Downloads url off the main thread and hands the saved file's path to the listener on the
     * main thread; a failed download is only logged.
     */
    public static void downPic(final String url, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = save(url);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only on success; after a failure the listener is never called.
                            listener.getDownPath(path);
                        }
                    });
                } catch (Exception e) {
                    Log.e("DownPicUtil", "download failed: " + url, e);
                }
            }
        }).start();
    }

    private static String save(String url) throws Exception {
        // Makes sure the media folder exists before the file is created in it.
        MyApplication.initFolder(MyApplication.getMyApplication());
        String name = Uri.parse(url).getLastPathSegment();
        // Keeps the last path segment's extension, e.g. ".../pic.png?x=1" gives ".png" because the
        // query is not part of the path. If there is no dot after the first character, ".jpg" is
        // used.
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        File file = new File(MyApplication.appMediaPath, MD5Utils.md5(url) + ext);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds to connect, then twenty seconds allowed for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        // Any status outside 200 to 299 is an error; e.g. 404 / 100 = 4.
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Disconnects whether the copy succeeds or throws.
            connection.disconnect();
        }
        return file.getAbsolutePath();
    }
}
