/*
 * Sends a post made of text, url, cover, title and wx_id, and reports the outcome to an
 * UploadView. The parameter map starts as the map returned by getTokenMap, and the request is made
 * only when that call does not throw NoLoginException. When it throws, a toast is shown and the
 * view is sent to to_login. No loading dialog is used, so the view hears of the result only
 * through upload_success or upload_error.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.config.ConfigValue;
import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.UploadModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.UploadView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class UploadPresenter extends BasePresenter {
    private UploadView uploadView;

    public UploadPresenter(UploadView view) {
        this.uploadView = view;
    }

    public void upload(final Context context, String text, String url, String cover, String title) {
        Map<String, String> params = null;
        try {
            // The puts below add to this map, so a failed lookup must return before them.
            params = getTokenMap(context);
        } catch (NoLoginException e) {
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            uploadView.to_login();
            return;
        }
        params.put("text", text);
        params.put("url", url);
        params.put("cover", cover);
        params.put("title", title);
        params.put("wx_id", ConfigValue.wx_id);
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/dysp/", params, new BaseDelegate.ResultCallback<UploadModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // On failure the view is told first and then ExceptionHelper's message is shown;
                // the success path shows no toast.
                uploadView.upload_error();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(UploadModel response, Object tag) {
                uploadView.upload_success(response);
            }
        }, true);
    }
}
