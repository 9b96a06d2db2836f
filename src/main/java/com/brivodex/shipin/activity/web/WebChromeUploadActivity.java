/*
 * Shows a web page in a WebView and lets that page pick local files for upload. initView wires the
 * header controls and then calls initWebView, which reads the "url" extra, adds the login token to
 * portal addresses and installs a chrome client and a navigation client. A page's file request
 * stores its callback in one of two pending fields and starts a picker activity. onActivityResult
 * matches the request code, hands the picked URI or null to that callback and clears it. Portal
 * links reload in place with the token, except three index pages that close the activity; all
 * other links open WebChromeDownloadActivity.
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
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivodex.shipin.MyApplication;
import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.webview.SSWebView;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WebChromeUploadActivity extends BaseColorfulActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Request code for the multi-URI path from onShowFileChooser; its result is answered through
     * uriValuesCallback.
     */
    public static final int REQUEST_SELECT_FILE_CODE = 100;
    /**
     * Request code for the single-URI path from the openFileChooser overloads; its result is
     * answered through uriValueCallback.
     */
    private static final int REQUEST_FILE_CHOOSER_CODE = 101;
    /**
     * Pending answer for the page's current file request. It is set in onShowFileChooser and
     * answered and cleared in onActivityResult. An older callback is answered with null before it
     * is replaced.
     */
    private ValueCallback<Uri[]> uriValuesCallback;

    /**
     * Pending single-URI answer set by the openFileChooser overloads and consumed under
     * REQUEST_FILE_CHOOSER_CODE.
     */
    private ValueCallback<Uri> uriValueCallback;

    private ProgressBar progressBar;
    private SSWebView webView;
    /**
     * Address actually loaded, after any token rewrite.
     */
    private String url;

    @Override
    public void initView() {
        // The layout must be set before any findViewById call.
        setContentView(R.layout.activity_web);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        findViewById(R.id.tv_close).setOnClickListener(this);
        progressBar = findViewById(R.id.view_webview_progress);
        // Runs last because the clients it installs use progressBar and title, which are assigned
        // above.
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        url = getIntent().getStringExtra("url");
        if (url.startsWith("http://video-portal.example/") || url.startsWith("https://video-portal.example/")) {
            url = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:");
            url += "/token/" + TokenUtils.getToken(mcontext);
        }
        webView = findViewById(R.id.webview);
        // Settings are applied before the first load.
        webView.setWebviewSettings();
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Remembered here so that onActivityResult can answer it under
                // REQUEST_FILE_CHOOSER_CODE.
                uriValueCallback = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_CHOOSER_CODE);
            }

            // The capture argument is dropped, so the picker is the same as in the other
            // overloads.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Android 5.0+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // If storage permission is missing, permission is requested and false is returned,
                // so the WebView keeps no pending request. The permission callbacks below are
                // empty, so the page has to ask again after the grant.
                if (!EasyPermissions.hasPermissions(mcontext, ConfigValue.Per_STORAGE)) {
                    EasyPermissions.requestPermissions(WebChromeUploadActivity.this, "申请权限", ConfigValue.RC_STORAGE_PERM, ConfigValue.Per_STORAGE);
                    return false;
                }

                // initFolder runs before the check, which reads the isMediaPathAvailable flag it
                // leaves behind.
                MyApplication.initFolder(mcontext.getApplicationContext());
                if (!MyApplication.isMediaPathAvailable) {
                    Utils.showToast(mcontext, "很抱歉，没有存储权限");
                    return false;
                }

                try {
                    // An earlier request still pending is answered with null, so the page is not
                    // left waiting when a new request replaces it.
                    if (uriValuesCallback != null) {
                        uriValuesCallback.onReceiveValue(null);
                        uriValuesCallback = null;
                    }
                    uriValuesCallback = filePathCallback;
                    // createIntent builds the picker intent from the page's own accept types.
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
                } catch (Exception e) {
                    uriValuesCallback = null;
                    return false;
                }
                // Returning true means this activity now owns filePathCallback and must answer it
                // in onActivityResult.
                return true;
            }


            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100; the bar is shown and hidden by onPageStarted and
                // onPageFinished.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://video-portal.example/") || url.startsWith("https://video-portal.example/")) {
                    url = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:");
                    url += "/token/" + TokenUtils.getToken(mcontext);

                    if (url.contains("https://video-portal.example/api/appweb/index") || url.contains("https://video-portal.example/api/tools/index") || url.contains("https://video-portal.example/api/my/index")) {
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
                Intent intent = new Intent(mcontext, WebChromeDownloadActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Every load error shows the same toast, whatever errorCode or failingUrl is.
                Toast.makeText(mcontext, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A loading placeholder title stays until onPageFinished sets the real one.
                title.setText(getResources().getString(R.string.title_loading));
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String resultTitle = view.getTitle();
                // A null or empty page title falls back to the app name.
                if (resultTitle == null || "".equals(resultTitle)) {
                    resultTitle = getResources().getString(R.string.app_name);
                }
                progressBar.setVisibility(View.GONE);
                title.setText(resultTitle);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_FILE_CODE:
                // The multi-URI path is only answered from API 21 upward, where onShowFileChooser
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (resultCode == RESULT_CANCELED && requestCode == REQUEST_SELECT_FILE_CODE && null != uriValuesCallback) {//取消选择
                        uriValuesCallback.onReceiveValue(null);
                        uriValuesCallback = null;
                    } else if (null == uriValuesCallback) {
                        Utils.showToast(this, "选择图片错误");
                    } else {

                        uriValuesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        uriValuesCallback = null;
                    }
                }
                break;
            case REQUEST_FILE_CHOOSER_CODE:
                if (resultCode == RESULT_CANCELED && requestCode == REQUEST_FILE_CHOOSER_CODE && null != uriValueCallback) {//取消选择
                    // A cancel answers the single-URI callback with null and returns at once,
                    // before the break.
                    uriValueCallback.onReceiveValue(null);
                    return;
                } else if (null == uriValueCallback) {
                    Utils.showToast(this, "选择图片错误");
                } else {
                    // The picked URI is passed on only if it resolves to a path that exists on
                    // disk. For example, a content URI with no DATA column gives a null path,
                    // which falls through to the null answer below.
                    String realFilePath = getRealFilePath(this, data.getData());
                    if (!TextUtils.isEmpty(realFilePath)) {
                        File file = new File(realFilePath);
                        if (file.exists()) {
                            uriValueCallback.onReceiveValue(data.getData());
                            uriValueCallback = null;
                        }
                    }
                    if (uriValueCallback != null) { // no readable file: the page still gets its answer
                        uriValueCallback.onReceiveValue(null);
                        uriValueCallback = null;
                    }
                }
                break;
        }
    }


    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onRefresh() {
        // Reloads the current address after a 1000 ms delay, on the looper of the thread that
        // called onRefresh.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(webView.getUrl());
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back finishes the activity only when the WebView has history; otherwise it only
                // hides the keyboard. tv_close and close only hide the keyboard.
                if (webView.canGoBack()) {
                    finish();
                } else {
                    KeyBoardUtils.closeKeybord(this);
                }
                break;
            case R.id.tv_close:
                KeyBoardUtils.closeKeybord(this);
                break;
            case R.id.close:
                KeyBoardUtils.closeKeybord(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView tears down with no attached views.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always finishes the activity and never steps back through the
        // WebView's history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish(); // back button
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
