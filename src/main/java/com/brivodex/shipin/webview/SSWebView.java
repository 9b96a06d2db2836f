package com.brivodex.shipin.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView, set up for its web pages.
 */
public class SSWebView extends WebView {

    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * JavaScript, DOM storage, wide viewport with the page fitted to the screen, and zoom.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebviewSettings() {
        // The constructors leave the defaults; these settings apply only once this is called.
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // With the wide viewport, pages lay out at their own width and start zoomed out to fit.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays; the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
    }
}
