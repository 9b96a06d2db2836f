/*
 * Submits a password change for the logged-in user. It shows the loading dialog, builds the token
 * map, adds the old, new and confirm passwords and posts them. It then hides the dialog and hands
 * the server's reply to the view.
 */
package com.brivodex.shipin.presenter;

import android.content.Context;

import com.brivodex.shipin.exception.NoLoginException;
import com.brivodex.shipin.http.BaseDelegate;
import com.brivodex.shipin.http.ExceptionHelper;
import com.brivodex.shipin.http.OkHttpClientManager;
import com.brivodex.shipin.model.BaseModel;
import com.brivodex.shipin.utils.Utils;
import com.brivodex.shipin.views.ChangeUserInfoView;
import com.squareup.okhttp.Request;

import java.util.Map;

public class ChangePasswordPresenter extends BasePresenter{
    private ChangeUserInfoView changeUserInfoView;
    public ChangePasswordPresenter(ChangeUserInfoView changeUserInfoView) {
        this.changeUserInfoView = changeUserInfoView;
    }

    /**
     *
     * @param context
     * @param oldPassword  旧密码
     * @param newPassword  新密码
     * @param rePassword  确认密码
     */
    public void submitChangeInfor(Context context, String oldPassword, String newPassword, String rePassword) {
        // The dialog is shown before the token check, so the login failure path below has to
        // dismiss it itself.
        initLoadDialog(context);
        mLoadingDialog.show();
        Map<String, String> data = null;
        try {
            data = getTokenMap(context);
        } catch (NoLoginException e) {
            e.printStackTrace();
            dismiss();
            Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            return;
        }
        // The three values are sent as given, with no local comparison of the new and confirm
        // passwords.
        data.put("old", oldPassword);
        data.put("password", newPassword);
        data.put("repassword", rePassword);
        OkHttpClientManager.postAsyn(context, "https://api.videoapp.example/api/apppub/forgetpassword", data, new BaseDelegate.ResultCallback<BaseModel>() {
            @Override
            public void onError(Request request, Object object, Exception e) {
                dismiss();
                Utils.showToast(context, ExceptionHelper.getMessage(e, context));
            }

            @Override
            public void onResponse(BaseModel response, Object tag) {
                dismiss();
                // Every parsed reply reaches the view whatever its content; errors reported
                // through onError become a toast instead.
                changeUserInfoView.result(response);
            }
        }, true);
    }
}
