/*
 * Works like AnliFragment: it checks the token, loads a server page in a WebView with token and
 * wx_id segments, and routes each clicked link by substring. Here the first page is url_chat and
 * the layout is fragment_home. It has no download branch, so download links open in the generic
 * in-site web screen with the token added, as other in-site pages do. The cached root view, the
 * 500 ms swipe reload and the progress handling match AnliFragment.
 */
package com.brivodex.shipin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivodex.shipin.R;
import com.brivodex.shipin.activity.MainActivity;
import com.brivodex.shipin.activity.shipin.VideoActivity;
import com.brivodex.shipin.activity.web.WebChromeDownloadActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.webview.SSWebView;

public class ChatFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Inflated once and reused on later onCreateView calls.
     */
    private View rootView;
    private ProgressBar progressBar;
    private MainActivity mainActivity;
    private SSWebView webView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the cached root from its old container first, because a view already in a
        // parent cannot be added to another.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Uses fragment_home, which must contain the progress bar, the swipe layout and the
            // webView ids looked up below.
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        progressBar = rootView.findViewById(R.id.view_webview_progress);
        swipeLayout = rootView.findViewById(R.id.mSwipeRefreshLayout);
        // 顶部刷新的样式
        swipeLayout.setColorSchemeResources(R.color.blue, R.color.app_green, R.color.orange, R.color.red);
        // 子布局向下移动一段距离
        swipeLayout.setProgressViewEndTarget(true, 100);
        // This inline listener, not the fragment's own onRefresh, is the one the swipe layout
        // calls.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新时的操作
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (webView != null) { // no page without a login: initView returned early
                            webView.loadUrl(webView.getUrl());
                        }
                    }
                }, 500);
            }
        });
        return rootView;
    }

    @Override
    protected void initData() {
        // Without a token the user is shown a toast and sent to log in; the page itself is never
        // loaded.
        String token  = TokenUtils.getToken(mcontext);
        if(token == null || "".equals(token)){
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            mainActivity.to_login();
        }

    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView() {
        // The cast throws ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) mActivity;

        String token  = TokenUtils.getToken(mcontext);
        // The early return leaves webView null, which the swipe listener checks for.
        if(token == null || "".equals(token)){
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            mainActivity.to_login();
            return;
        }

        webView = getView().findViewById(R.id.webView);
        webView.setWebviewSettings();

        String userWebUrl = ConfigValue.url_chat;
        // url_chat begins with APP_IP, so the token branch always runs; with token "abc" the URL
        // ends in "/token/abc/wx_id/101".
        if (userWebUrl.startsWith(ConfigValue.APP_IP)) {
            userWebUrl = Utils.shenshuoUrlToken(ConfigValue.url_chat);
            userWebUrl = userWebUrl + "/token/" + TokenUtils.getToken(mcontext) + "/wx_id/" + ConfigValue.wx_id;
        }
        webView.loadUrl(userWebUrl);

        // Clicked links are routed the same way as in AnliFragment, minus the url_download case.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                swipeLayout.setRefreshing(false);
            }

            // Returns true on every path, so each link is either loaded here or opened in another
            // screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                url = url.replaceFirst("^http://app\\.example/", ConfigValue.APP_IP); // the site, token and all, over https
                if (url.startsWith(ConfigValue.APP_IP)) {
                    String shenshuoUrl = Utils.shenshuoUrlToken(url);
                    // Only the token is added to clicked links; wx_id is sent on the first load
                    // only.
                    shenshuoUrl += "/token/" + TokenUtils.getToken(mcontext);
                    if(shenshuoUrl.contains(ConfigValue.url_main)){
                        webView.loadUrl(shenshuoUrl);
                        return true;
                    }

                    // Opens the native video screen without passing the link.
                    if(shenshuoUrl.contains(ConfigValue.url_dysp)){
                        // 跳转到抖音视频的页面
                        Intent intent = new Intent(mainActivity, VideoActivity.class);
                        startActivity(intent);
                        return true;
                    }

                    // An expired session sends the user to log in rather than loading the page.
                    if(shenshuoUrl.contains(ConfigValue.url_nologin)){
                        Utils.showToast(mcontext,"登录超时，重新登录");
                        mainActivity.to_login();
                        return true;
                    }

                    // 其他站内链接在新页面中打开
                    Intent intent = new Intent(mainActivity, WebChromeNoSwipeActivity.class);
                    // In-site pages, including the download page, open in a new screen with the
                    // token added.
                    intent.putExtra("url", shenshuoUrl);
                    startActivity(intent);
                }else{
                    // Links to other hosts are passed unchanged, without the token.
                    Intent intent = new Intent(mainActivity, WebChromeDownloadActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });
        // Mirrors the WebView's 0 to 100 progress on the bar.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

        });

    }

    /**
     * onAttach runs before onCreateView, so mainActivity is set before the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    /**
     * Same 500 ms reload of the current page, used when the fragment is the refresh listener.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                webView.loadUrl(webView.getUrl());
            }
        }, 500);
    }

    /**
     * Nothing extra happens on resume, so the chat page keeps its state.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
