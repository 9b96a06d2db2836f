// Stand-in for RxHttp's request setting: the base URL and the success code of the app's API.
package per.goweii.rxhttp.request.setting;

public abstract class DefaultRequestSetting {
    public String getBaseUrl() {
        return null;
    }

    public int getSuccessCode() {
        return 200;
    }
}
