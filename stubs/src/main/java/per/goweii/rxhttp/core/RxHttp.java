// Stand-in for the RxHttp library's entry point: keeps the download settings the app registers at
// start-up (the request settings have no reader here).
package per.goweii.rxhttp.core;

import android.content.Context;

import per.goweii.rxhttp.download.setting.DefaultDownloadSetting;
import per.goweii.rxhttp.request.setting.DefaultRequestSetting;

public class RxHttp {
    private static DefaultDownloadSetting downloadSetting = new DefaultDownloadSetting();

    public static void init(Context context) {
        // the downloads here need no context
    }

    public static void initRequest(DefaultRequestSetting setting) {
        // the app makes its requests with its own client, so these settings have no reader
    }

    public static void initDownload(DefaultDownloadSetting setting) {
        downloadSetting = setting;
    }

    public static DefaultDownloadSetting getDownloadSetting() {
        return downloadSetting;
    }
}
