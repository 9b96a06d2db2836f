/*
 * Fetches video pages and parsed results for HtmlView in two ways. getShipin, getDownload and
 * getDouyin post the URL text with the login token map to server endpoints. getH5Content and
 * getPcContent fetch the given URL directly with a phone or desktop browser User-Agent and send no
 * token. Each method shows the loading dialog first and dismisses it in both callbacks. It passes
 * the raw response string to success_html or signals error_html, leaving all parsing to the view.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.HtmlView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class HtmlPresenter extends BasePresenter {
    private HtmlView htmlView;
    protected Context context;

    public HtmlPresenter(HtmlView htmlView) {
        this.htmlView = htmlView;
    }

    /**
     * 解析视频hmtl
     *
     * @param context
     * @param url
     */
    public void getShipin(final Context context, String url) {

        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> data = null;
        try {
            // tp is fixed at "2", so this request matches getDouyin called with action 2.
            data = getTokenMap(context);
            data.put("tp", "2");
            data.put("text", url);
            // Writes wx_id again with the same config value getTokenMap already put, which leaves
            // the map unchanged.
            data.put("wx_id", ConfigValue.wx_id);
        } catch (NoLoginException e) {
            dismiss();
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        // The callback type is String, so the body reaches the view unparsed.
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/huoqudouyin/", data, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                dismiss();
                htmlView.error_html();

            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                htmlView.success_html(response);
            }
        }, true);
    }


    /**
     * 解析视视频hmtl
     *
     * @param context
     * @param url
     */
    public void getDownload(final Context context, String url) {
        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> data = null;
        try {
            // Same parameters as getShipin minus tp, posted to a different endpoint.
            data = getTokenMap(context);
            data.put("text", url);
            data.put("wx_id", ConfigValue.wx_id);
        } catch (NoLoginException e) {
            dismiss();
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/huoqu/", data, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                // No error details are passed on; error_html is the view's only signal.
                dismiss();
                htmlView.error_html();
            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                htmlView.success_html(response);
            }
        }, true);
    }


    /**
     * 解析视频hmtl
     *
     * @param context
     * @param url
     */
    public void getDouyin(final Context context, String url, int action) {
        initLoadDialog(context);
        mLoadingDialog.show();
        Map data = null;
        try {
            data = getTokenMap(context);
            // The action number is sent in decimal as tp, so action 3 gives "3"; getShipin always
            // sends "2".
            data.put("tp", "" + action);
            data.put("text", url);
            data.put("wx_id", ConfigValue.wx_id);
        } catch (NoLoginException e) {
            dismiss();
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/huoqudouyin/", data, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object object, Exception e) {

                dismiss();
                htmlView.error_html();
            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                htmlView.success_html(response);
            }
        }, true);
    }

    public void getH5Content(final Context context, String url) {
        initLoadDialog(context);
        mLoadingDialog.show();
        // Presents the request as a phone browser, so sites that vary by device return their
        // mobile page.
        String mobileAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1";
        // A plain GET of the caller's URL; no token or config values are attached.
        OkHttpClientManager.getAsyn_agent(context, url, mobileAgent, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                dismiss();
                htmlView.error_html();
            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                htmlView.success_html(response);
            }
        }, true);
    }

    public void getPcContent(final Context context, String url) {
        initLoadDialog(context);
        mLoadingDialog.show();
        // Desktop browser User-Agent for the same kind of fetch, for sites whose full page differs
        // from the mobile one.
        String pcAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_0) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36";
        OkHttpClientManager.getAsyn_agent(context, url, pcAgent, new BaseDelegate.ResultCallback<String>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                dismiss();
                htmlView.error_html();
            }

            @Override
            public void onResponse(String response, Object tag) {
                dismiss();
                htmlView.success_html(response);
            }
        }, true);
    }
}
