// Stand-in for RxHttp's DownloadInfo: what to download, where to save it, and how far it got.
package per.goweii.rxhttp.download;

public class DownloadInfo {
    private final String url;
    private final String saveDirPath;
    private volatile String saveFileName;
    private volatile long downloadLength;
    private volatile long contentLength = -1;

    private DownloadInfo(String url, String saveDirPath, String saveFileName) {
        this.url = url;
        this.saveDirPath = saveDirPath;
        this.saveFileName = saveFileName;
    }

    public static DownloadInfo create(String url, String saveDirPath, String saveFileName) {
        return new DownloadInfo(url, saveDirPath, saveFileName);
    }

    public String getUrl() {
        return url;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** -1 while unknown. */
    public long getContentLength() {
        return contentLength;
    }

    void setSaveFileName(String name) {
        saveFileName = name;
    }

    void setDownloadLength(long len) {
        downloadLength = len;
    }

    void setContentLength(long len) {
        contentLength = len;
    }
}
