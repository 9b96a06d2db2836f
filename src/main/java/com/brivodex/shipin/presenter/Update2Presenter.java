/*
 * Asks the server whether a newer app version exists, sending the current version name and the
 * platform. The answer, or a failure signal, goes to UpdateView.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.VersionModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.UpdateView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class Update2Presenter extends BasePresenter {
    private UpdateView updateView;

    public Update2Presenter(UpdateView updateView) {
        this.updateView = updateView;
    }

    public void update_version(final Context context){
        // No login is needed: the map holds only v and system, not the token map.
        Map  data = new HashMap<>();
        data.put("v",Utils.longVersionName(context));
        data.put("system","android");
        OkHttpClientManager.postAsyn(context, "http://api.videoapp.example/api/apppub/isUpdate/", data, new BaseDelegate.ResultCallback<VersionModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                // A failed check reaches the view with no toast or message.
                updateView.error_version();
            }

            @Override
            public void onResponse(VersionModel response, Object tag) {
                updateView.show_version(response);
            }
        },true);
    }
}
