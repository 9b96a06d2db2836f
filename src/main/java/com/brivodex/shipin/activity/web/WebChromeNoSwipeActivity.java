/*
 * Shows a page in a WebView and turns taps on links into native actions. Links on the app's own
 * host get a token path segment and are then routed by path: some close the screen, some start an
 * Alipay payment, a share, a poster download or the video download screen, and the rest load in
 * place. Links on any other host open in WebChromeDownloadActivity. PayPresenter and
 * ShareinfoPresenter report back through the PayView and ShareinfoView methods. Share replies are
 * kept in shareInfo, and their image is downloaded into the app cache before a popup appears or
 * the gallery is told about the file. Page file pickers leave a ValueCallback in a field until
 * onActivityResult answers it.
 */
package com.brivodex.shipin.activity.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.activity.shipin.VideoDownloadActivity;
import com.brivodex.shipin.alipay.AuthResult;
import com.brivodex.shipin.alipay.PayResult;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.model.PayModel;
import com.brivodex.shipin.model.ShareInfo;
import com.brivodex.shipin.model.ShareInfoModel;
import com.brivodex.shipin.pop.SharePopupWindow;
import com.brivodex.shipin.presenter.PayPresenter;
import com.brivodex.shipin.presenter.ShareinfoPresenter;
import com.brivodex.shipin.uiutils.MD5Utils;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.PayView;
import com.brivodex.shipin.views.ShareinfoView;
import com.brivodex.shipin.webview.SSWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import per.goweii.rxhttp.download.DownloadInfo;
import per.goweii.rxhttp.download.RxDownload;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WebChromeNoSwipeActivity extends BaseColorfulActivity implements
        ShareinfoView, View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, PayView {
    /**
     * Request code for the onShowFileChooser path; its answer is a Uri array given to
     * uriValuesCallback.
     */
    public static final int REQUEST_SELECT_FILE_CODE = 100;
    /**
     * Request code for the openFileChooser path, whose callback takes a single Uri.
     */
    private static final int REQUEST_FILE_CHOOSER_CODE = 101;
    private SSWebView webView;
    private ProgressBar progressBar;
    /**
     * Created in initData with no explicit Looper, so it posts to the looper of the thread that
     * runs initData; the payment thread in ali_pay needs it to be non-null.
     */
    public MyHandler mHandler;
    private PayPresenter payPresenter;
    /**
     * Filled by the openFileChooser overloads and answered in onActivityResult under
     * REQUEST_FILE_CHOOSER_CODE.
     */
    private ValueCallback<Uri> uriValueCallback;// 接收文件选择数据
    /**
     * Holds at most one pending request: onShowFileChooser answers an older one with null before
     * storing the new one.
     */
    private ValueCallback<Uri[]> uriValuesCallback;// 接收文件选择数据
    /**
     * Start URL after token rewriting; pay_result reuses it to reopen this screen when an order
     * fails.
     */
    private String url;
    private ShareinfoPresenter shareinfoPresenter;
    /**
     * Set by each share callback and read by the download completion listeners to fill the share
     * popup.
     */
    private ShareInfo shareInfo;
    private RxDownload rxDownLoad;
    /**
     * Cache path of the last downloaded share image, built as appCachePath + separator + md5(image
     * URL) + ".png", so one image URL always maps to one file name.
     */
    private String shareimgPath;

    // 将图片插入系统图库并通知媒体扫描
    Handler handler = new Handler() {
        // Expects msg.obj to be an absolute file path String. The file name is the part after the
        // last slash, so "/sdcard/a/b.png" gives "b.png". If insertImage throws
        // FileNotFoundException, the trace is printed and the scan broadcast and toast still
        // follow.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            String[] parts = path.split("/");
            String fileName = parts[parts.length - 1];
            try {
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), path, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            Toast.makeText(mcontext, "图片保存图库成功", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The title, back and tv_right fields are not declared here, so they come from the base class.
     * The right label becomes a reload button handled in onClick. The WebView is set up last,
     * after the title views it updates exist.
     */
    @Override
    public void initView() {
        setContentView(R.layout.activity_web_page);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("刷新");
        tv_right.setOnClickListener(this);

        findViewById(R.id.tv_close).setOnClickListener(this);
        progressBar = findViewById(R.id.view_webview_progress);
        initWebView();
    }

    /**
     * Both presenters take this activity as their view, so their results come back through
     * pay_result and the share callbacks below.
     */
    @Override
    protected void initData() {
        payPresenter = new PayPresenter(this);
        shareinfoPresenter = new ShareinfoPresenter(this);
        mHandler = new MyHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The intent must carry a non-null "url" extra, because startsWith is called on it right
        // away.
        url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webView);
        webView.setWebviewSettings();
        if (url.startsWith("http://video-app.example/") || url.startsWith("https://video-app.example/")) {
            url = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:");
            url += "/token/" + TokenUtils.getToken(mcontext);
        }
        webView.loadUrl(url);
        // The openFileChooser overloads have no @Override; older WebView versions call them by
        // name, while newer ones call onShowFileChooser.
        webView.setWebChromeClient(new WebChromeClient() {
            // Forwards with an empty accept type; the two-argument version does the work.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uriValueCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER_CODE);
            }

            // The capture hint is dropped, and the call goes to the two-argument version.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooser(valueCallback, acceptType);
            }

            // For Android >= 5.0
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Without storage permission, the code requests it and returns false, which tells
                // the WebView that no chooser was shown. The page must trigger the picker again
                // after the grant, because onPermissionsGranted does nothing.
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    EasyPermissions.requestPermissions(WebChromeNoSwipeActivity.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                    return false;
                } else {
                    // initFolder runs before isMediaPathAvailable is read, since that flag is
                    // checked right after the folder setup.
                    MyApplication.initFolder(mcontext.getApplicationContext());
                    if (!MyApplication.isMediaPathAvailable) {
                        Utils.showToast(mcontext, "很抱歉，没有存储权限");
                        return false;
                    }
                    try {
                        // A callback still pending from an earlier picker is answered with null
                        // first, so that request ends before the new callback replaces it.
                        if (uriValuesCallback != null) {
                            uriValuesCallback.onReceiveValue(null);
                            uriValuesCallback = null;
                        }
                        uriValuesCallback = filePathCallback;
                        // createIntent builds the picker from the page's own accept types. If
                        // building or starting it throws, the field is cleared and false is
                        // returned, because this code will then never call filePathCallback.
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
                    } catch (Exception e) {
                        uriValuesCallback = null;
                        return false;
                    }
                    // Returning true commits onActivityResult to invoking filePathCallback exactly
                    // once.
                    return true;
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // The WebView reports progress from 0 to 100, which goes straight into the bar.
                progressBar.setProgress(i);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the older error callback with an int code is overridden, and every error it
                // reports shows the same toast.
                Toast.makeText(mcontext, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // While a page loads, the title shows the loading string; onPageFinished replaces
                // it.
                title.setText(getResources().getString(R.string.title_loading));
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String web_title_name = view.getTitle();
                // Pages without a real title often report an empty title or their URL, so in those
                // cases the app name is shown instead.
                if ((null == web_title_name) || ("".equals(web_title_name)) || web_title_name.equals(url)) {
                    web_title_name = getResources().getString(R.string.app_name);
                }
                progressBar.setVisibility(View.GONE);
                title.setText(web_title_name);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These schemes are handed to the system with ACTION_VIEW, for example the dialer
                // for "tel:".
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("smsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mcontext.startActivity(intent);
                } else if (url.startsWith("http://video-app.example/") || url.startsWith("https://video-app.example/")) {
                    // The same token rewrite as in initWebView. The checks below match https
                    // prefixes, so an http link on this host still matches once it has been
                    // rewritten.
                    url = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:");
                    url += "/token/" + TokenUtils.getToken(mcontext);
                    // The three index pages are never loaded here; reaching one of them finishes
                    // this activity.
                    if (url.contains("https://video-app.example/api/appweb/index") ||
                            url.contains("https://video-app.example/api/tools/index") ||
                            url.contains("https://video-app.example/api/my/index")) {
                        finish();
                    } else if (url.contains("https://video-app.example/api/app/create_order")) {// 下单
                        // The order request goes to the presenter with the tokenized URL, and its
                        // reply arrives in pay_result.
                        payPresenter.create_pay(mcontext, url);
                    } else if (url.contains("https://video-app.example/api/app/invite/")) {// 邀请分享

                        // If storage permission is missing, it is only requested. The share is not
                        // retried after a grant, so the user has to tap again.
                        if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                            EasyPermissions.requestPermissions(WebChromeNoSwipeActivity.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                        } else {
                            shareinfoPresenter.getShareInfo(mcontext, url);
                        }

                    } else if (url.contains("https://video-app.example/api/app/getimg/")) {// 获取海报

                        if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                            EasyPermissions.requestPermissions(WebChromeNoSwipeActivity.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                        } else {
                            // The poster request replies through success_haibao or error_haibao.
                            shareinfoPresenter.getHaibao(mcontext, url);
                        }
                    } else if (url.contains("https://video-app.example/api/app/share/")) {// 视频分享

                        if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                            EasyPermissions.requestPermissions(WebChromeNoSwipeActivity.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                        } else {
                            // The video share request replies through show_sharevideoinfo or
                            // error_sharevideoinfo.
                            shareinfoPresenter.getVideoShareInfo(mcontext, url);
                        }
                    } else if (url.contains("https://video-app.example/api/tools/download/")) {// 视频下载
                        // The download screen is opened without passing the clicked URL.
                        Intent intent = new Intent(mcontext, VideoDownloadActivity.class);
                        startActivity(intent);
                    } else if (url.contains("https://video-app.example/api/apppub/nologin")) {// 登录超时
                        // Only a toast is shown; the page stays where it is.
                        Utils.showToast(mcontext, "登录超时，重新登录");
                    } else {
                        // Any other link on the app's host loads in this WebView with its token
                        // added.
                        view.loadUrl(url);
                    }
                } else {
                    // A link on any other http or https host opens in WebChromeDownloadActivity
                    // with the URL as clicked.
                    Intent intent = new Intent(mcontext, WebChromeDownloadActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public void pay_result(PayModel payModel) {
        // payModel.getData() must be a JSON object string. Only its "sign" value goes to ali_pay,
        // as the full order string for payV2. Bad JSON or a missing body lands in the catch, which
        // shows the message and closes the screen.
        try {
            if (payModel.isResult()) {
                JSONObject jsonObject = JSON.parseObject(payModel.getData());
                String orderInfo = jsonObject.getString("order_no");// 订单号
                String sign = jsonObject.getString("sign");// 签名
                ali_pay(sign);
            } else {
                Utils.showToast(mcontext, payModel.getMsg());
                // A failed order reopens this screen with the current url and closes the old one,
                // which reloads the page from the start.
                startActivity(new Intent(mcontext, WebChromeNoSwipeActivity.class).putExtra("url", url));
                finish();
            }
        } catch (Exception e) {
            Utils.showToast(mcontext, "参数异常" + e.getMessage());
            finish();
        }
    }

    /**
     * These are the Message.what values that MyHandler switches on; only AliSDK_PAY_FLAG is posted
     * in this class.
     */
    private static final int AliSDK_PAY_FLAG = 1;// 支付
    private static final int AliSDK_AUTH_FLAG = 2;// 授权

    // 支付宝支付业务
    public void ali_pay(final String payInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread for each payment.
        // The result map is then posted to mHandler so the toasts and finish() run on the
        // handler's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(WebChromeNoSwipeActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = AliSDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void show_shareinfo(ShareInfoModel shareInfoModel) {
        if (shareInfoModel.isResult()) {
            shareInfo = shareInfoModel.getData();
            download_haibao_init(shareInfo.getImg(), 1);
        } else {
            Utils.showToast(mcontext, shareInfoModel.getMsg());
        }
    }

    @Override
    public void error_shareinfo() {
        Utils.showToast(mcontext, "获取海报失败(AE0001)");
    }

    @Override
    public void show_sharevideoinfo(ShareInfoModel shareInfoModel) {
        if (shareInfoModel.isResult()) {
            shareInfo = shareInfoModel.getData();
            download_logo_init(shareInfo.getLogo());
        } else {
            Utils.showToast(mcontext, shareInfoModel.getMsg());
            Utils.toLogin(shareInfoModel);
        }
    }

    @Override
    public void error_sharevideoinfo() {
        Utils.showToast(mcontext, "获取视频分享信息失败");
    }

    @Override
    public void success_haibao(ShareInfoModel shareInfoModel) {
        if (shareInfoModel.isResult()) {
            shareInfo = shareInfoModel.getData();
            download_haibao_init(shareInfo.getImg(), 2);
        } else {
            Utils.showToast(mcontext, shareInfoModel.getMsg());
            Utils.toLogin(shareInfoModel);
        }
    }

    @Override
    public void error_haibao() {
        Utils.showToast(mcontext, "获取海报失败");
    }


    /**
     * Any cached copy is deleted first, so the image is always downloaded again. The DownloadInfo
     * folder and name must give the same file as shareimgPath, because the popup reads
     * shareimgPath.
     */
    private void download_logo_init(String file) {
        shareimgPath = MyApplication.appCachePath + File.separator + MD5Utils.md5(file) + ".png";
        File shareimgFile = new File(shareimgPath);
        if (shareimgFile.exists()) {
            shareimgFile.delete();
        }
        DownloadInfo downloadInfo = DownloadInfo.create(file, MyApplication.appCachePath, MD5Utils.md5(file) + ".png");
        rxDownLoad = RxDownload.create(downloadInfo).setDownloadListener(new RxDownload.DownloadListener() {
            @Override
            public void onStarting(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloading(DownloadInfo downloadInfo) {
            }

            @Override
            public void onStopped(DownloadInfo downloadInfo) {
            }

            @Override
            public void onCompletion(DownloadInfo downloadInfo) {
                // Mode 1 of the popup gets the title, description, link and local image path, plus
                // the result and message fields from shareInfo.
                SharePopupWindow share_popupwindow = new SharePopupWindow(mcontext,
                        shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getUrl(), shareimgPath, 1
                        , new String[]{"微信", "朋友圈"}, new int[]{R.mipmap.wechat, R.mipmap.wechatfriends}, shareInfo.getResult(), shareInfo.getMsg());
                share_popupwindow.showShareWindow();
                // The popup is placed at the bottom centre of the window, using the WebView as its
                // anchor view.
                share_popupwindow.showAtLocation((View) findViewById(R.id.webView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, Throwable throwable) {
                // A failed or cancelled logo download shows a toast and opens no popup.
                Utils.showToast(mcontext, "获取封面图片失败");
            }

            @Override
            public void onCanceled(DownloadInfo downloadInfo) {
                Utils.showToast(mcontext, "获取封面图片失败");
            }
        }).setProgressListener(new RxDownload.ProgressListener() {
            @Override
            public void onProgress(float percent, long downloadBytes, long totalBytes) {
            }
        }).setSpeedListener(new RxDownload.SpeedListener() {
            @Override
            public void onSpeedChange(float value, String unit) {
            }
        });
        // Nothing runs until start(); the listeners above only report events from here on.
        rxDownLoad.start();
    }


    /**
     * The type chooses what happens after the download: 1 shows a share popup, 2 saves the poster
     * for the gallery, and any other value does nothing.
     */
    private void download_haibao_init(String file, final int type) {
        shareimgPath = MyApplication.appCachePath + File.separator + MD5Utils.md5(file) + ".png";
        File shareimgFile = new File(shareimgPath);
        if (shareimgFile.exists()) {
            shareimgFile.delete();
        }
        DownloadInfo downloadInfo = DownloadInfo.create(file, MyApplication.appCachePath, MD5Utils.md5(file) + ".png");
        rxDownLoad = RxDownload.create(downloadInfo).setDownloadListener(new RxDownload.DownloadListener() {
            @Override
            public void onStarting(DownloadInfo downloadInfo) {
            }

            @Override
            public void onDownloading(DownloadInfo downloadInfo) {
            }

            @Override
            public void onStopped(DownloadInfo downloadInfo) {
            }

            @Override
            public void onCompletion(DownloadInfo downloadInfo) {
                if (type == 1) {
                    // Mode 2 of the popup gets the same text as both title and description, the
                    // local image and a fixed result of "1".
                    SharePopupWindow share_popupwindow = new SharePopupWindow(mcontext,
                            shareInfo.getTxt(), shareInfo.getTxt(), shareimgPath, 2
                            , new String[]{"微信", "朋友圈"}, new int[]{R.mipmap.wechat, R.mipmap.wechatfriends}, "1", "");
                    share_popupwindow.showShareWindow();
                    share_popupwindow.showAtLocation((View) findViewById(R.id.webView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (type == 2) {
                    File file = new File(shareimgPath);
                    Uri uri = Uri.fromFile(file);
                    // The scan broadcast makes the cached poster appear in the gallery.
                    mcontext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Utils.showToast(mcontext, "海报下载成功，请到相册查看");
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo, Throwable throwable) {
                Utils.showToast(mcontext, "获取海报失败");
            }

            @Override
            public void onCanceled(DownloadInfo downloadInfo) {
                Utils.showToast(mcontext, "获取海报失败");
            }
        }).setProgressListener(new RxDownload.ProgressListener() {
            @Override
            public void onProgress(float percent, long downloadBytes, long totalBytes) {
            }
        }).setSpeedListener(new RxDownload.SpeedListener() {
            @Override
            public void onSpeedChange(float value, String unit) {
            }
        });
        rxDownLoad.start();
    }

    /**
     * 处理支付宝支付与授权结果
     */
    public class MyHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AliSDK_PAY_FLAG: { // 获取支付结果
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Judging by the toasts, status "9000" is treated as paid and closes the
                    // screen. "8000" keeps the screen open while the result is confirmed, and any
                    // other status counts as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(mcontext, "支付成功");
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mcontext, "支付结果确认中");
                    } else {
                        Utils.showToast(mcontext, "支付失败");
                    }
                    break;
                }
                case AliSDK_AUTH_FLAG: { // 获取授权结果
                    // Nothing in this class posts AliSDK_AUTH_FLAG, so this branch runs only if
                    // some other code sends that message.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) { // resultStatus 为“9000”且result_code为“200”则代表授权成功
                        Utils.showToast(mcontext, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));
                    } else {
                        Utils.showToast(mcontext, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Child views are removed before destroy(), once the base class has handled its own
        // teardown.
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. LOAD_NO_CACHE is set before goBack so the earlier
        // page is fetched again, and this mode also applies to every later load. With no history
        // left, the base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // With no history left, the title-bar back button only closes the keyboard and
                // does not finish the activity.
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();// 返回前一个页面
                } else {
                    KeyBoardUtils.closeKeybord(this);
                }
                break;
            case R.id.close:
                KeyBoardUtils.closeKeybord(this);
                break;
            // The close label only closes the keyboard as well.
            case R.id.tv_close:
                KeyBoardUtils.closeKeybord(this);
                break;
            case R.id.tv_right:
                // Reload is the action of the right title label that initView set up.
                webView.reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_SELECT_FILE_CODE:
                // The Uri-array callback belongs to API 21 and later; on older versions this
                // request code is not handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A cancelled picker must still answer with null, or the page keeps waiting
                    // for a result.
                    if (resultCode == RESULT_CANCELED && requestCode == REQUEST_SELECT_FILE_CODE && uriValuesCallback != null) {// 点击返回按钮，必须调用onReceiveValue(null)
                        uriValuesCallback.onReceiveValue(null);
                        uriValuesCallback = null;
                    } else {
                        if (uriValuesCallback != null) {
                            // parseResult turns the result into a Uri array, or null when the
                            // result is not OK or has no data.
                            uriValuesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                            uriValuesCallback = null;
                        } else {
                            Utils.showToast(this, "选择图片错误");
                        }
                    }
                }
                break;
            case REQUEST_FILE_CHOOSER_CODE:
                if (resultCode == RESULT_CANCELED && requestCode == REQUEST_FILE_CHOOSER_CODE && uriValueCallback != null) {// 点击返回按钮，必须调用onReceiveValue(null)
                    uriValueCallback.onReceiveValue(null);
                } else {
                    if (uriValueCallback != null) {
                        // A Uri is passed on only for RESULT_OK with data; every other result
                        // gives null.
                        if (data != null && resultCode == RESULT_OK) {
                            uri = data.getData();
                        }
                        uriValueCallback.onReceiveValue(uri);
                        uriValueCallback = null;
                    } else {
                        Utils.showToast(this, "选择图片错误");
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * 获取文件在手机上的路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // Returns null for a null Uri or for any scheme other than file or content. If the scheme
        // is missing or is file, the URI path itself is returned. For content, the DATA column of
        // the first row is read, with null when the query, the row or the column is missing.
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    @SuppressLint("MissingPermission")
    public void callPhone(String phone) {
        if (EasyPermissions.hasPermissions(this, ConfigValue.Per_PHONE)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse(phone);
            intent.setData(data);
            startActivity(intent);
        } else {
            EasyPermissions.requestPermissions(this, "申请权限",
                    ConfigValue.RC_PHONE_PERM, ConfigValue.Per_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class handles the result first, and then EasyPermissions calls
        // onPermissionsGranted or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing is retried after a grant, so the action that asked for permission must be started
     * again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The settings dialog opens only when a permission was permanently denied; a plain denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }
    }

    @Override
    public void error(String message, Object tag) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void to_login() {
    }
}
