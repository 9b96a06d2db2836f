// Stand-in for RxHttp's download setting: the network timeout (ms) used by RxDownload.
package per.goweii.rxhttp.download.setting;

public class DefaultDownloadSetting {
    public long getTimeout() {
        return 60000;
    }
}
