/*
 * Logs the user out on the server. It then calls logout_result whether the token is missing, the
 * request fails or it succeeds, so the view gets one completion signal in every case.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.BaseInfoModel;
import com.brivodex.shipin.views.LogoutView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class LogoutPresenter extends BasePresenter {

    private LogoutView logoutView;

    public LogoutPresenter(LogoutView logoutView) {
        this.logoutView = logoutView;
    }

    public void logout(final Context context) {
        initLoadDialog(context);
        mLoadingDialog.show();
        Map data = null;
        try {
            // A missing token skips the request but still reports completion to the view.
            data = getTokenMap(context);
        } catch (NoLoginException e) {
            e.printStackTrace();
            dismiss();
            logoutView.logout_result();
            return;
        }
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/app/logout/", data, new BaseDelegate.ResultCallback<BaseInfoModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                // Both callbacks close the dialog through the field directly; initLoadDialog has
                // set it before the post.
                mLoadingDialog.dismiss();
                logoutView.logout_result();
            }

            @Override
            public void onResponse(BaseInfoModel response, Object tag) {
                mLoadingDialog.dismiss();
                logoutView.logout_result();
            }
        }, true);
    }
}
