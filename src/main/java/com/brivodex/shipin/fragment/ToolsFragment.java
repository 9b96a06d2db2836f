/*
 * Shows a logged-in user's tools page from the app's web host inside an embedded SSWebView, and
 * pull-to-refresh reloads it. Without a stored token, initData and initView both show the login
 * tip, hand off to MainActivity.to_login() and load no page. Otherwise initView builds the page
 * URL with the token, loads it, and installs a client that keeps the tools index in this WebView
 * while sending every other link to a separate activity. The WebView's page and progress callbacks
 * drive the progress bar and the swipe spinner.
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
import com.brivodex.shipin.activity.shipin.VideoDownloadActivity;
import com.brivodex.shipin.activity.web.WebChromeDownloadActivity;
import com.brivodex.shipin.activity.web.WebChromeNoSwipeActivity;
import com.brivodex.shipin.utils.TokenUtils;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.webview.SSWebView;

public class ToolsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SSWebView webView;
    private MainActivity mainActivity;
    private ProgressBar progressBar;
    private View rootView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the fragment's view is recreated. A View can have only
        // one parent, so it is first detached from its old container; returning it still attached
        // would throw IllegalStateException when the new container adds it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        }

        progressBar = rootView.findViewById(R.id.view_webview_progress);

        // 获取SwipeRefreshLayout实例
        swipeLayout = rootView.findViewById(R.id.mSwipeRefreshLayout);
        swipeLayout.setColorSchemeResources(
                R.color.blue,
                R.color.app_green,
                R.color.orange,
                R.color.red);
        // Scales the spinner as it appears and stops it 100 px from the top.
        swipeLayout.setProgressViewEndTarget(true, 100);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The current URL is reloaded after 2000 ms. The spinner is not stopped here but
                // in onPageFinished, once that reload completes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) { // no page without a login: initView returned early
                            webView.loadUrl(webView.getUrl());
                        }
                    }
                }, 2000);
            }
        });
        return rootView;
    }

    @Override
    protected void initData() {
        // When a token is stored, nothing else happens here; the page itself is set up in
        // initView.
        String token = TokenUtils.getToken(mcontext);
        if (token == null || "".equals(token)) {
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            mainActivity.to_login();
            return;
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void initView() {
        String token = TokenUtils.getToken(mcontext);
        if (token == null || "".equals(token)) {
            Utils.showToast(mcontext, getResources().getString(R.string.tips_login));
            mainActivity.to_login();
            return;
        }

        // This is only reached with a token, so webView stays null for a logged-out user, which
        // the refresh callback guards against.
        webView = (SSWebView) getView().findViewById(R.id.webView);
        webView.setWebviewSettings();

        String url = "https://video-app.example/api/tools/index";
        String urlFinal;
        if (url.startsWith("https://video-app.example/")) {
            // For example, urlFinal becomes the result of Utils.shenshuoUrlToken(url) followed by
            // "/token/<token>/wx_id/101".
            urlFinal = Utils.shenshuoUrlToken(url) + "/token/" + TokenUtils.getToken(mcontext) + "/wx_id/101";
        } else {
            urlFinal = url;
        }
        webView.loadUrl(urlFinal);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // Ends the spinner that a pull started, once the delayed reload has finished
                // loading.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView itself never follows a clicked link;
                // each one is routed below.
                if (url.startsWith("http://video-app.example/") || url.startsWith("https://video-app.example/")) {
                    String urltoken = Utils.shenshuoUrlToken(url).replaceFirst("^http:", "https:") + "/token/" + TokenUtils.getToken(mcontext);
                    if (urltoken.contains("https://video-app.example/api/tools/index")) {
                        view.loadUrl(urltoken);
                        return true;
                    } else if (urltoken.contains("https://video-app.example/api/tools/download/")) {
                        Intent intent = new Intent(mainActivity, VideoDownloadActivity.class);
                        startActivity(intent);
                        return true;
                    } else {
                        // Any other page on the host opens in WebChromeNoSwipeActivity with the
                        // tokened URL.
                        Intent intent = new Intent(mainActivity, WebChromeNoSwipeActivity.class);
                        intent.putExtra("url", urltoken);
                        startActivity(intent);
                        return true;
                    }
                } else {
                    // Links off the host go to WebChromeDownloadActivity unchanged, with no token
                    // added.
                    Intent intent = new Intent(mainActivity, WebChromeDownloadActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports newProgress from 0 to 100, which matches the bar's default
                // range.
                progressBar.setProgress(newProgress);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        // initData and initView call to_login() on this reference.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onRefresh() {
        // Reloads the page the WebView is showing after 1000 ms, and relies on initView having set
        // webView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(webView.getUrl());
            }
        }, 1000);
    }

}
