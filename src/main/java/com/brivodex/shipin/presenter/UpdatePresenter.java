/*
 * Asks the server whether a newer app build exists and passes the answer to an UpdateView.
 * update_version sets up and shows the loading dialog from BasePresenter, then posts the long
 * version name with a fixed system value. Each callback dismisses the dialog first; a VersionModel
 * then goes to show_version, while an error only becomes a toast built by ExceptionHelper.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.VersionModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.UpdateView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

public class UpdatePresenter extends BasePresenter {
    private UpdateView updateView;

    public UpdatePresenter(UpdateView view) {
        this.updateView = view;
    }

    public void update_version(final Context context) {
        // initLoadDialog has to run first, because mLoadingDialog is read on the next line.
        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("v", Utils.longVersionName(context));
        params.put("system", "android");
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/isUpdate/", params, new BaseDelegate.ResultCallback<VersionModel>() {
            @Override
            public void onError(Request request, Object tag, Exception e) {
                // Dismissing here and in onResponse means the dialog closes whichever way the
                // request ends.
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(VersionModel response, Object tag) {
                dismiss();
                updateView.show_version(response);
            }
        }, true);
    }
}
