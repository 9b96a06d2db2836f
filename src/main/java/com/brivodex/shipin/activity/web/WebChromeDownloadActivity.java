/*
 * Loads the page named by the intent's "url" extra into an SSWebView placed inside a
 * SwipeRefreshLayout. The WebView client keeps link taps in the same view, shows a loading title
 * and a progress bar while a page loads, and sets the page title when it finishes. Long-pressing
 * an image asks whether to save it; DownPicUtil downloads it, and the path goes through the
 * handler, which adds the file to the system gallery and requests a media scan. Pulling down
 * reloads the current URL after a one-second delay. The back key walks the WebView history before
 * leaving the screen.
 */
package com.brivodex.shipin.activity.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.BaseColorfulActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.utils.DownPicUtil;
import com.brivodex.shipin.utils.KeyBoardUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.webview.SSWebView;

import java.io.FileNotFoundException;

/**
 * 网页展示，支持长按图片下载保存
 */
public class WebChromeDownloadActivity extends BaseColorfulActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SSWebView webView;
    private ProgressBar progressBar;
    private String url;
    private SwipeRefreshLayout swipeLayout;

    @Override
    @SuppressLint("ResourceAsColor")
    public void initView() {
        this.setContentView(R.layout.activity_web_progress);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        fl_Left = findViewById(R.id.fl_Left);
        fl_Left.setOnClickListener(this);
        progressBar = findViewById(R.id.view_webview_progress);

        // 获取布局中的组件
        swipeLayout = findViewById(R.id.mSwipeRefreshLayout);
        // 注册下拉刷新监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page after 1000 ms; onPageFinished turns off the refresh
                // spinner.
                new Handler().postDelayed(new Runnable() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        webView.loadUrl(webView.getUrl());
                    }
                }, 1000);
            }
        });
        // 设置下拉进度条颜色
        swipeLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        // Runs after progressBar, title and swipeLayout are assigned, because the WebView
        // callbacks use them.
        initWebView();

    }

    @Override
    protected void initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The "url" extra is required; the startsWith check below dereferences it.
        url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webView);
        webView.setWebviewSettings();
        //站内链接需要转换并加上访问token
        if(url.startsWith("http://shop.example/")){
            url = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:");
            url = url + "/platform/h5/token/"+ ConfigValue.userinfo.getToken();
        }
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this WebView; returning true stops the system from
                // handling it.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(mcontext, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The loading title stays until onPageFinished replaces it with the page title.
                title.setText(getResources().getString(R.string.title_loading));
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                title.setText(view.getTitle());
                swipeLayout.setRefreshing(false);
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                //长按图片时提示保存到本地
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DownPicUtil.downPic(hitTestResult.getExtra(), new DownPicUtil.DownFinishListener() {
                                @Override
                                public void getDownPath(String s) {
                                    Toast.makeText(mcontext, "下载完成", Toast.LENGTH_LONG).show();

                                    // Passes the saved file path to the handler, whose
                                    // handleMessage runs on the looper of the thread that created
                                    // this activity.
                                    Message msg = Message.obtain();
                                    msg.obj = s;
                                    handler.sendMessage(msg);

                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
                // The long press is consumed for every hit type, not just images.
                return true;
            }
        });
        //显示滚动条进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Values run from 0 to 100, matching the progress bar's default range.
                progressBar.setProgress(newProgress);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                webView.loadUrl(webView.getUrl());
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.fl_Left) {//返回
            KeyBoardUtils.closeKeybord(WebChromeDownloadActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Child views are removed before the WebView is destroyed.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键清除缓存判断
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String s = (String) msg.obj;
            // The gallery title is the last path segment, so "/sdcard/pic/a.jpg" gives "a.jpg".
            String[] strings = s.split("/");
            String name = strings[strings.length - 1];
            try {
                //插入系统相册
                MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), s, name, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + s)));

            Toast.makeText(mcontext, "图片保存图库成功", Toast.LENGTH_LONG).show();

        }
    };
}
