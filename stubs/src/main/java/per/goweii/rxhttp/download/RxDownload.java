// Stand-in for RxHttp's RxDownload: downloads a URL into a file on a background thread with
// OkHttp and reports start, progress, speed, completion and errors on the main thread.
package per.goweii.rxhttp.download;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import per.goweii.rxhttp.core.RxHttp;

public class RxDownload {

    public interface DownloadListener {
        void onStarting(DownloadInfo info);

        void onDownloading(DownloadInfo info);

        void onError(DownloadInfo info, Throwable e);

        void onStopped(DownloadInfo info);

        void onCompletion(DownloadInfo info);

        void onCanceled(DownloadInfo info);
    }

    public interface ProgressListener {
        /** percent is 0..100 (0 while the length is unknown). */
        void onProgress(float percent, long downloadLength, long contentLength);
    }

    public interface SpeedListener {
        void onSpeedChange(float bytesPerSecond, String speedText);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final DownloadInfo info;
    private DownloadListener downloadListener;
    private ProgressListener progressListener;
    private SpeedListener speedListener;

    private RxDownload(DownloadInfo info) {
        this.info = info;
    }

    public static RxDownload create(DownloadInfo info) {
        return new RxDownload(info);
    }

    public RxDownload setDownloadListener(DownloadListener l) {
        downloadListener = l;
        return this;
    }

    public RxDownload setProgressListener(ProgressListener l) {
        progressListener = l;
        return this;
    }

    public RxDownload setSpeedListener(SpeedListener l) {
        speedListener = l;
        return this;
    }

    /**
     * Nothing here can stop or cancel a download, so onStopped and onCanceled are never called in
     * this stub, unlike RxHttp's RxDownload, whose stop and cancel report through them.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "RxDownload").start();
    }

    private void download() {
        post(0, null);
        File file = null;
        try {
            if (info.getSaveDirPath() == null) {
                throw new IOException("no save directory");
            }
            long timeout = RxHttp.getDownloadSetting().getTimeout();
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
            Request request = new Request.Builder().url(info.getUrl()).build();
            if (info.getSaveFileName() == null || info.getSaveFileName().isEmpty()) {
                List<String> seg = request.httpUrl().pathSegments();
                String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
                info.setSaveFileName(last.isEmpty() ? "download" : last);
            }
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            File dir = new File(info.getSaveDirPath());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            file = new File(dir, info.getSaveFileName());
            info.setContentLength(response.body().contentLength());
            info.setDownloadLength(0);
            InputStream in = response.body().byteStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long done = 0;
                long start = System.currentTimeMillis();
                long lastTime = start;
                long lastDone = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    info.setDownloadLength(done);
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 200) {
                        postProgress(done, (done - lastDone) * 1000f / (now - lastTime));
                        lastTime = now;
                        lastDone = done;
                    }
                }
                postProgress(done, done * 1000f / Math.max(1, System.currentTimeMillis() - start));
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            post(2, null);
        } catch (Throwable e) {
            if (file != null) {
                file.delete();
            }
            post(3, e);
        }
    }

    private void postProgress(final long done, final float speed) {
        final long total = info.getContentLength();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onDownloading(info);
                }
                if (progressListener != null) {
                    progressListener.onProgress(total > 0 ? done * 100f / total : 0, done, total);
                }
                if (speedListener != null) {
                    speedListener.onSpeedChange(speed, speedText(speed));
                }
            }
        });
    }

    /** what: 0 starting, 2 completion, 3 error. */
    private void post(final int what, final Throwable e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener l = downloadListener;
                if (l == null) {
                    return;
                }
                if (what == 0) {
                    l.onStarting(info);
                } else if (what == 2) {
                    l.onCompletion(info);
                } else {
                    l.onError(info, e);
                }
            }
        });
    }

    private static String speedText(float bps) {
        if (bps >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB/s", bps / (1024 * 1024));
        }
        if (bps >= 1024) {
            return String.format(Locale.US, "%.1fKB/s", bps / 1024);
        }
        return String.format(Locale.US, "%.0fB/s", bps);
    }
}
