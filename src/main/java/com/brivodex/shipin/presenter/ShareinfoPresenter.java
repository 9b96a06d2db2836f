/*
 * Loads share data for ShareinfoView: a share QR code, a poster, and video share info. Each method
 * posts the token map to a URL the caller supplies and parses the reply as ShareInfoModel. The
 * three methods differ only in which pair of view callbacks they call. Each builds the loading
 * dialog without showing it and closes it after the view callback runs.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.ShareInfoModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.ShareinfoView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ShareinfoPresenter extends BasePresenter {
    private ShareinfoView shareinfoView;

    public ShareinfoPresenter(ShareinfoView shareinfoView) {
        this.shareinfoView = shareinfoView;
    }

    /**
     * 获取分享二维码
     *
     * @param context
     * @param shareurl
     */
    public void getShareInfo(final Context context, String shareurl) {
        initLoadDialog(context);
        Map data = null;
        try {
            data = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        // shareurl is used as the full endpoint, so the caller decides which share service is
        // queried.
        OkHttpClientManager.postAsyn(context, shareurl, data, new BaseDelegate.ResultCallback<ShareInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                // Error details are dropped; the view only learns that the request failed.
                shareinfoView.error_shareinfo();
                dismiss();
            }

            @Override
            public void onResponse(ShareInfoModel response, Object tag) {
                shareinfoView.show_shareinfo(response);
                dismiss();
            }
        });
    }


    /**
     * 获取海报json
     *
     * @param context
     * @param url
     */
    public void getHaibao(final Context context, String url) {
        initLoadDialog(context);
        Map data = null;
        try {
            data = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        // Same request shape as getShareInfo; replies go to success_haibao or error_haibao
        // instead.
        OkHttpClientManager.postAsyn(context, url, data, new BaseDelegate.ResultCallback<ShareInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                shareinfoView.error_haibao();
                dismiss();
            }

            @Override
            public void onResponse(ShareInfoModel response, Object tag) {
                shareinfoView.success_haibao(response);
                dismiss();
            }
        });

    }

    public void getVideoShareInfo(final Context context, String shareurl) {
        initLoadDialog(context);
        Map data = null;
        try {
            data = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        // Identical to getShareInfo except for the sharevideoinfo callbacks.
        OkHttpClientManager.postAsyn(context, shareurl, data, new BaseDelegate.ResultCallback<ShareInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                shareinfoView.error_sharevideoinfo();
                dismiss();
            }

            @Override
            public void onResponse(ShareInfoModel response, Object tag) {
                shareinfoView.show_sharevideoinfo(response);
                dismiss();
            }
        });
    }
}
